/*
 * Checks collecting a font from its preview. With no account, the collect button opens
 * LoginActivity for a result. After logging in through its ll_login_qq entry, later clicks add and
 * remove the font, and CollectActivity lists it only while it is collected. settle follows each
 * action so the app's HTTP calls are finished before the asserts run.
 */
package com.torberio.font.ui.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.data.bean.Font;
import com.torberio.font.proxy.SystemProxy;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

    /** Until the app's requests are answered and delivered. */
    private static void settle() {
        // Steps StandIn.run(100) slices until three slices in a row see no running OkHttp call,
        // and gives up after 100 slices. Requiring several idle slices keeps the loop from
        // stopping in the gap between a response and a request that response triggers.
        for (int i = 0, idle = 0; i < 100 && idle < 3; i++) {
            StandIn.run(100);
            idle = OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0 ? idle + 1 : 0;
        }
    }

    @Test
    public void collectNeedsLoginThenAddsAndRemovesOnTheServer() {
        StandIn.online();
        // With the account cleared, the first collect click must ask for login.
        SystemProxy.clearAccountData();
        FontPreviewActivity preview = Robolectric.buildActivity(FontPreviewActivity.class,
                new Intent().putExtra("fontIdNo", "10102")).setup().get();
        settle();
        Button collect = (Button) preview.findViewById(R.id.btn_collect);
        collect.performClick();
        // The preview starts login for a result, so it appears among activities started for a
        // result.
        Intent login = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, login).setup().get().findViewById(R.id.ll_login_qq).performClick();
        settle();

        collect.performClick();
        settle();
        assertEquals(preview.getString(R.string.collected), collect.getText().toString());
        ActivityController<CollectActivity> collected = Robolectric.buildActivity(CollectActivity.class).setup();
        settle();
        ListView list = (ListView) collected.get().findViewById(R.id.list_font);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("DejaVu Sans Bold", ((Font) list.getAdapter().getItem(0)).getFontName());

        collect.performClick();
        settle();
        assertEquals(preview.getString(R.string.collect), collect.getText().toString());
        // The earlier list still held the font, and pausing then resuming is what makes
        // CollectActivity show the removal.
        collected.pause().resume();
        settle();
        assertEquals(0, list.getAdapter().getCount());
    }
}
