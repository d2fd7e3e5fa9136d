/*
 * Hosts DownloadedFragment in content_frame under the tag "downloaded". It is added only on a
 * fresh start; after recreation the fragment manager restores it, so it is never added twice.
 */
package com.torberio.font.ui.activity;

import android.os.Bundle;

import com.torberio.font.R;
import com.torberio.font.fragment.DownloadedFragment;
import com.torberio.font.ui.base.BaseActivity;

/**
 * My fonts, opened from the personal centre: hosts DownloadedFragment (downloading, updatable,
 * downloaded and custom fonts).
 */
public class FontsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fonts);
        setTitle(getString(R.string.my_fonts));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new DownloadedFragment(), "downloaded")
                    .commitAllowingStateLoss();
        }
    }
}
