package com.torberio.font.ui.launcher;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.torberio.font.R;
import com.torberio.font.ui.base.BaseActivity;

/**
 * Desktop folder opened by a shortcut of ShortcutUtil: the apps of group "launch_from" in a
 * LauncherHomeFragment.
 */
public class AppLauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        // The fragment manager restores the fragment on recreation.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("launch_from", getIntent().getIntExtra("launch_from", 0));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, LauncherHomeFragment.newInstance(args))
                    .commitAllowingStateLoss();
        }
    }
}
