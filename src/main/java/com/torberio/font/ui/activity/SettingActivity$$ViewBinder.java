/*
 * Connects SettingActivity to its layout. bind looks up nine views by resource id through the
 * given Finder and stores two of them in the activity's tvDefaultFont and tvClearCache fields. It
 * gives each view a DebouncingOnClickListener that calls the matching click method on the
 * activity. Two ids share setHelpCategoryClick and four share setOtherCategoryClick; those calls
 * pass the clicked view, so the activity can branch on its id. unbind clears only the two stored
 * fields, and bind must run before the activity reads either of them.
 */
package com.torberio.font.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torberio.font.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is not in the layout. The description string names
        // both the field and the method, so the failure message says what needed the view. The
        // same found view is then cast for the field and given the listener.
        view = finder.findRequiredView(source, R.id.tv_setting_defaultfont, "field 'tvDefaultFont' and method 'setTvDefaultFontClick'");
        target.tvDefaultFont = finder.castView(view, R.id.tv_setting_defaultfont, "field 'tvDefaultFont'");
        // The debouncing listener drops a second click that arrives before the first has been
        // handled, so a fast double tap does not open two dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.setTvDefaultFontClick();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_setting_clearcache, "field 'tvClearCache' and method 'setTvClearCacheClick'");
        target.tvClearCache = finder.castView(view, R.id.tv_setting_clearcache, "field 'tvClearCache'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.setTvClearCacheClick();
            }
        });
        // From here on the views are only wired for clicks and are never stored, so the activity
        // keeps no field for them.
        view = finder.findRequiredView(source, R.id.tv_setting_adapterchoice, "method 'setAdapterChoiceClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.setAdapterChoiceClick();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_setting_help, "method 'setHelpCategoryClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.setHelpCategoryClick(clickedView);
            }
        });
        // Feedback and help share one handler; clickedView is passed through so the handler can
        // tell the two rows apart by id.
        view = finder.findRequiredView(source, R.id.tv_setting_feedback, "method 'setHelpCategoryClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.setHelpCategoryClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_setting_checkupdate, "method 'setOtherCategoryClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.setOtherCategoryClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_setting_updatelog, "method 'setOtherCategoryClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.setOtherCategoryClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_setting_market, "method 'setOtherCategoryClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.setOtherCategoryClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_setting_aboutus, "method 'setOtherCategoryClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.setOtherCategoryClick(clickedView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are dropped; the click listeners installed in bind stay on the
        // views.
        target.tvDefaultFont = null;
        target.tvClearCache = null;
    }
}
