/*
 * Shows the debug preference screen loaded from an XML resource and lets callers subscribe to
 * changes in the SharedPreferences behind it.
 */
package com.torberio.font.ui.fragment;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.torberio.font.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DebugFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_debug);
    }

    /**
     * add preference change listener
     */
    public void addOnValueChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Must receive the same listener instance given to addOnValueChangedListener, and like it
     * needs the preference screen that onCreate loads.
     */
    public void removeOnValueChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
