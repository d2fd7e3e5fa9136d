package com.torberio.font.ui.activity;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.os.Looper;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.helper.DebugPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The debug screen shows the build and server; its server preferences choose the server it names. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    private static final String SERVER = "\n\u670d\u52a1\u5668:"; // the line of the chosen server

    @Test
    public void serverPreferencesChangeTheServerShown() {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        TextView info = (TextView) activity.findViewById(R.id.tv_debug_info);
        assertTrue(info.getText().toString(), info.getText().toString().contains(SERVER + "http://api.fontapp.example/\n"));
        PreferenceFragment prefs = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fl_debug);

        // the list is read only once "use another server" is ticked
        ((ListPreference) prefs.findPreference(DebugPreferenceHelper.DEFAULT_SERVER_LIST)).setValueIndex(1);
        assertTrue(info.getText().toString().contains(SERVER + "http://api.fontapp.example/\n"));
        ((CheckBoxPreference) prefs.findPreference(DebugPreferenceHelper.PARENT_SET_SERVER_CHECKBOX)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://api.fontapp.example/", ShadowToast.getTextOfLatestToast());
        assertTrue(info.getText().toString().contains(SERVER + "http://port1.fontapp.example/\n"));

        // a custom server wins when it starts with http, otherwise the list still does
        EditTextPreference custom = (EditTextPreference) prefs.findPreference(DebugPreferenceHelper.CUSTOM_SERVER_EDIT_TEXT);
        custom.setText("10.0.0.2");
        assertTrue(info.getText().toString().contains(SERVER + "http://port1.fontapp.example/\n"));
        custom.setText("http://10.0.0.2/");
        assertTrue(info.getText().toString().contains(SERVER + "http://10.0.0.2/\n"));
    }
}
