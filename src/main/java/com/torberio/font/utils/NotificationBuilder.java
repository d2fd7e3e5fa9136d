/*
 * Builds and posts a status-bar notification that opens an activity when tapped. Callers set
 * fields through the setters, then call create() or a show() overload. create() chooses the tap
 * intent, wraps it in a PendingIntent and builds the notification with NotificationCompat, then
 * sets flags, lights and the content intent on the result. show() posts under id 0 after
 * cancelling the app's notifications, while show(int) posts under the caller's id; both post
 * nothing when create() returns null.
 */
package com.torberio.font.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.ui.activity.MainActivity;

public class NotificationBuilder {

    public static final String PUSH = "notification_sys_push";
    /**
     * Extra keys on the generated intent: CHANNELTAG is always added, and MESSAGE_ID only when an
     * id was set.
     */
    public static final String MESSAGE_ID = "notification_message_id";
    public static final String CHANNELTAG = "notification_channel";
    private String id;
    private String title;
    private String content;
    private Class<? extends Activity> targetActivity;
    private Intent mIntent;
    private String mAction;
    private String channel;
    private int progress;
    private boolean isShowProgress;

    private final Context mContext;

    /**
     * Captured once in the constructor, so every notification from one instance carries the same
     * when-time, however late create() runs.
     */
    private final long TIMESTAMP;

    public NotificationBuilder() {
        mAction = null;
        isShowProgress = false;
        mContext = FontApp.getInstance();
        targetActivity = MainActivity.class;
        title = "\u5b57\u4f53\u7ba1\u5bb6";
        // The default content is built from the default title here, so a later setTitle does not
        // change it.
        content = "\u6765\u81ea" + title + "\u7684\u6d88\u606f";
        TIMESTAMP = System.currentTimeMillis();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTargetActivity(Class<? extends Activity> targetActivity) {
        this.targetActivity = targetActivity;
    }

    public void setTargetAction(String action) {
        this.mAction = action;
    }

    /**
     * A supplied intent is used exactly as given: create() then applies none of the action, target
     * activity, channel or id to it.
     */
    public void setTargetIntent(Intent intent) {
        this.mIntent = intent;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setIsShowProgress(boolean isShowProgress) {
        this.isShowProgress = isShowProgress;
    }

    public Notification create() {
        Intent mIntent;
        if (this.mIntent != null) {
            mIntent = this.mIntent;
        } else {
            mIntent = new Intent();
            // Precedence is explicit intent, then action, then the target activity class.
            if (mAction == null) {
                mIntent.setClass(mContext, targetActivity);
            } else {
                mIntent.setAction(mAction);
            }
            mIntent.putExtra(CHANNELTAG, channel);
            if (id != null) {
                mIntent.putExtra(MESSAGE_ID,id);
            }
            // The intent is launched from the application context rather than an activity, so it
            // must start in a new task.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // PendingIntents match on the intent without its extras, so with request code 0 and
        // FLAG_UPDATE_CURRENT, notifications sharing a target share one PendingIntent, which
        // carries the newest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),
                R.mipmap.ic_launcher);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(bm)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(title)
                .setWhen(TIMESTAMP);
        // The bar runs out of 100; progress 40 draws a determinate bar at 40%, while 0 or below
        // shows no bar even when progress display is on.
        if(isShowProgress && progress > 0){
            builder.setProgress(100, progress, false);
        }

        Notification notification = null;
        try {
            notification = builder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.ledARGB = Color.BLUE;
            notification.ledOnMS = 5000;
            notification.contentIntent = pendingIntent;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return notification;
    }

    // Lollipop and later use the dedicated notification icon
    private int getNotificationIcon() {
        final boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // Progress notifications use the system download icon on every API level; others use
        // notification_icon from Lollipop on, else the launcher icon.
        if(isShowProgress){
            return android.R.drawable.stat_sys_download;
        }
        return (whiteIcon ? R.mipmap.notification_icon : R.mipmap.ic_launcher);
    }

    public void show() {
        Notification notification = create();
        if (notification != null) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Activity.NOTIFICATION_SERVICE);
            // Clearing every notification this app posted first leaves only this one visible under
            // id 0.
            notificationManager.cancelAll();
            try {
                notificationManager.notify(0, notification);
            } catch (Exception e) {
            }
        }
    }

    public void show(int id) {
        Notification notification = create();
        if (notification != null) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Activity.NOTIFICATION_SERVICE);
            try {
                // Posting again with an id already shown replaces that notification.
                notificationManager.notify(id, notification);
            } catch (Exception e) {
            }
        }
    }
}
