/*
 * Shows the about screen and fills the version line with PackageHelper's version, formatted into
 * the about_version string resource; nothing on the screen changes after onCreate.
 */
package com.torberio.font.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.helper.PackageHelper;
import com.torberio.font.ui.base.BaseActivity;

/**
 * 关于我们: the app's icon, name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle(getString(R.string.about_us));
        TextView version = findView(R.id.tv_about_version);
        version.setText(getString(R.string.about_version, PackageHelper.getVersion()));
    }
}
