/*
 * Connects the person-center layout to PersonCenterFragment. bind looks up each required view by
 * id, stores five of them in the fragment's fields and gives most of them a click listener that
 * calls the matching fragment method. unbind clears only those five fields. bind must run on the
 * inflated layout before the fragment reads the fields, because resetInfo writes to them.
 */
package com.torberio.font.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torberio.font.R;

public class PersonCenterFragment$$ViewBinder<T extends PersonCenterFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		// One local is reused for every lookup, so each listener is attached to the view that was
		// just found.
		View view;
		// findRequiredView throws when the id is missing from the layout and puts the description
		// string in the message. castView does the same when the view is not of the field's type.
		view = finder.findRequiredView(source, R.id.iv_pc_head_icon, "field 'headIcon' and method 'HeadIconClick'");
		target.headIcon = finder.castView(view, R.id.iv_pc_head_icon, "field 'headIcon'");
		// DebouncingOnClickListener ignores further clicks on any such listener until its posted
		// re-enable runs, so a quick double tap calls the fragment method once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.HeadIconClick();
			}
		});
		// The username uses the same HeadIconClick as the avatar, so tapping either one opens the
		// same screen.
		view = finder.findRequiredView(source, R.id.tv_pc_username, "field 'mUsername' and method 'HeadIconClick'");
		target.mUsername = finder.castView(view, R.id.tv_pc_username, "field 'mUsername'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.HeadIconClick();
			}
		});
		// mUsercode and mHeadBg are only stored in fields and get no click listener.
		target.mUsercode = finder.castView(
				(View) finder.findRequiredView(source, R.id.tv_pc_usercode, "field 'mUsercode'"), R.id.tv_pc_usercode,
				"field 'mUsercode'");
		view = finder.findRequiredView(source, R.id.tv_pc_sign, "field 'mSignin' and method 'signIn'");
		target.mSignin = finder.castView(view, R.id.tv_pc_sign, "field 'mSignin'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.signIn();
			}
		});
		target.mHeadBg = finder.castView((View) finder.findRequiredView(source, R.id.iv_head_bg, "field 'mHeadBg'"),
				R.id.iv_head_bg, "field 'mHeadBg'");
		// From here on, the menu rows are looked up only to attach clicks and are not stored in
		// fields, so unbind has nothing to clear for them.
		view = finder.findRequiredView(source, R.id.tv_pc_font, "method 'MyFonts'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.MyFonts();
			}
		});

		view = finder.findRequiredView(source, R.id.tv_pc_collect, "method 'MyCollects'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.MyCollects();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_pc_topic, "method 'MyTopic'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.MyTopic();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_pc_vote, "method 'MyVotes'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.MyVotes();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_pc_message, "method 'MyMessage'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.MyMessage();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_pc_task, "method 'myTask'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.myTask();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_pc_reward, "method 'duibaLogin'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.duibaLogin();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_pc_records, "method 'duibaRecords'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.duibaRecords();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_pc_adapter, "method 'settingCenter'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.settingCenter();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_pc_goprize, "method 'goPrice'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.goPrice();
			}
		});
	}

	/**
	 * Only the field references are nulled; the listeners stay on the views, which still hold the
	 * target until the views themselves are released.
	 */
	@Override
	public void unbind(T target) {
		target.headIcon = null;
		target.mUsername = null;
		target.mUsercode = null;
		target.mSignin = null;
		target.mHeadBg = null;
	}
}
