/*
 * Binds the personal details screen's views and click handlers. bind looks up each required view
 * by id in the inflated layout and casts it into the matching field of the activity. It attaches
 * debouncing listeners that forward taps to the activity's handler methods. unbind clears the
 * fields again. The description string passed with each lookup names the field or method that
 * needs that view, for the failure message ButterKnife raises when the view is missing.
 */
package com.torberio.font.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calroro.fontwidget.normal.CircleImageView;
import com.torberio.font.R;

public class PersonalDetailsActivity$$ViewBinder<T extends PersonalDetailsActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The head icon view serves both as the iv_headicon field and as the click target for
        // chooseHeadIcon, so it is looked up once and reused for both.
        view = (View) finder.findRequiredView(source, R.id.head_icon, "field 'iv_headicon' and method 'chooseHeadIcon'");
        target.iv_headicon = (CircleImageView) finder.castView(view, R.id.head_icon, "field 'iv_headicon'");
        // A DebouncingOnClickListener drops a click that arrives before the previous click's reset
        // has run, so a fast double tap opens the picker dialog only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.chooseHeadIcon();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.pd_info_nickname, "field 'mNickname' and method 'setUserNickName'");
        target.mNickname = (TextView) finder.castView(view, R.id.pd_info_nickname, "field 'mNickname'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setUserNickName();
            }
        });
        // These four views only fill fields and get no listener.
        target.tvBingQq = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_pd_bind_qq, "field 'tvBingQq'"), R.id.tv_pd_bind_qq, "field 'tvBingQq'");
        target.tvBingSina = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_pd_bind_sina, "field 'tvBingSina'"), R.id.tv_pd_bind_sina, "field 'tvBingSina'");
        target.tvBindWeixin = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_pd_bind_weixin, "field 'tvBindWeixin'"), R.id.tv_pd_bind_weixin, "field 'tvBindWeixin'");
        target.mInfoScores = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.pd_info_scores, "field 'mInfoScores'"), R.id.pd_info_scores, "field 'mInfoScores'");
        // The logout view gets only a click listener and no field, which is why unbind has nothing
        // to clear for it.
        view = (View) finder.findRequiredView(source, R.id.login_status, "method 'logOutSign'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.logOutSign();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are nulled; the listeners stay attached to the views they were set on.
        target.iv_headicon = null;
        target.mNickname = null;
        target.tvBingQq = null;
        target.tvBingSina = null;
        target.tvBindWeixin = null;
        target.mInfoScores = null;
    }
}
