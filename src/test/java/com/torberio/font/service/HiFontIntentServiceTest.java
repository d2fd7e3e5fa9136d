/*
 * Checks the push path from registration to the preview it opens. Setting up MainActivity must
 * start HifontPushService and register HiFontIntentService with PushManager, whose private
 * intentServiceClass field is read by reflection. The intent service is then fed one payload that
 * is not JSON and one JSON payload. Only the JSON payload may yield a notification, keyed by the
 * hashCode of the message id, whose tap intent targets FontPushActivity. Building FontPushActivity
 * from that intent must finish it and start FontPreviewActivity, which then loads the pushed
 * font's name from the server.
 */
package com.torberio.font.service;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.ui.activity.FontPreviewActivity;
import com.torberio.font.ui.activity.FontPushActivity;
import com.torberio.font.ui.activity.MainActivity;
import com.torberio.font.utils.NotificationBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main starts the push SDK with the app's services; a pushed message becomes a notification that opens the preview of the font it names. */
@RunWith(RobolectricTestRunner.class)
public class HiFontIntentServiceTest {

    @Test
    public void mainRegistersThePushServicesAndAMessageOpensFontPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> started = new ArrayList<>();
        // Drains every recorded service start; getNextStartedService consumes each one as it
        // returns it.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(s.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(HifontPushService.class.getName()));
        // the SDK hands messages to the registered intent service (it is started only on the sandbox's first registration)
        Field registered = PushManager.class.getDeclaredField("intentServiceClass");
        registered.setAccessible(true);
        assertEquals(HiFontIntentService.class, registered.get(PushManager.getInstance()));

        HiFontIntentService service = Robolectric.buildIntentService(HiFontIntentService.class).create().get();
        // A payload that is not JSON must be dropped without throwing and without a notification,
        // as the size check of 1 below confirms.
        service.onHandleIntent(new Intent(app, HiFontIntentService.class).putExtra(HiFontIntentService.EXTRA_PAYLOAD, "not json"));
        service.onHandleIntent(new Intent(app, HiFontIntentService.class)
                .putExtra(HiFontIntentService.EXTRA_PAYLOAD, "{\"id\":\"10105\",\"title\":\"New font\",\"content\":\"DejaVu Serif is here\"}"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        // The notification id is "10105".hashCode(), so a repeated message id reuses the same
        // notification id.
        Notification shown = notifications.getNotification("10105".hashCode());
        assertEquals("New font", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("DejaVu Serif is here", shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent held by the notification's PendingIntent, which is
        // what a tap would start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(FontPushActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("10105", tap.getStringExtra(NotificationBuilder.MESSAGE_ID));
        assertEquals(NotificationBuilder.PUSH, tap.getStringExtra(NotificationBuilder.CHANNELTAG));

        // the pass-through screen moves on to the preview of the pushed font and leaves the back stack
        StandIn.online();
        Activity push = Robolectric.buildActivity(FontPushActivity.class, tap).setup().get();
        // isFinishing right after setup shows that FontPushActivity called finish while being
        // created.
        assertTrue(push.isFinishing());
        // The preview is built from the activity that FontPushActivity started, so the font id
        // reaches it only through that intent.
        Activity preview = Robolectric.buildActivity(FontPreviewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StandIn.run(2000);
        assertEquals("DejaVu Serif", ((TextView) preview.findViewById(R.id.tv_font_name)).getText().toString());
    }
}
