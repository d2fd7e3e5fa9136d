package com.torberio.font.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.helper.DebugPreferenceHelper;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.ui.fragment.DebugFragment;

/**
 * Debug screen: the build's channel, version and server above the debug preferences
 * (xml/preferences_debug). A changed preference goes to DebugPreferenceHelper and the text is
 * refreshed.
 */
public class DebugActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private DebugFragment debugFragment;
    private TextView infoTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.debug_title);
        setContentView(R.layout.activity_debug);
        infoTV = (TextView) findViewById(R.id.tv_debug_info);
        debugFragment = new DebugFragment();
        getFragmentManager().beginTransaction().replace(R.id.fl_debug, debugFragment).commit();
        // The fragment's preference screen exists only once the transaction has run.
        getFragmentManager().executePendingTransactions();
        debugFragment.addOnValueChangedListener(this);
        showInfo();
    }

    private void showInfo() {
        infoTV.setText(DebugPreferenceHelper.getDescription(this));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A cleared preference set can report a null key, which the helper cannot switch on.
        if (key != null) {
            DebugPreferenceHelper.onSharedPreferenceChanged(sharedPreferences, key);
        }
        showInfo();
    }

    @Override
    protected void onDestroy() {
        debugFragment.removeOnValueChangedListener(this);
        super.onDestroy();
    }
}
