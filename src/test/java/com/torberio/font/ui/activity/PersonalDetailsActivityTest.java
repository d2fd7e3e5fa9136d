/*
 * Each test starts signed in: @Before builds LoginActivity, taps its ll_login_qq button, waits
 * with settle(), then builds PersonalDetailsActivity into details. settle() is the shared wait. It
 * advances StandIn in 100-step calls until OkHttpUtils's dispatcher has shown no running calls for
 * three readings in a row, or until 100 rounds have passed. The tests drive dialogs through
 * ShadowDialog.getLatestDialog(), so they depend on each dialog being the newest one when it is
 * read. The outcome is checked in AccountInfo, on the screen, or through the activity's result and
 * started intents.
 */
package com.torberio.font.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.data.AccountInfo;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsActivityTest {

    /**
     * Rebuilt for every test by signedIn().
     */
    private PersonalDetailsActivity details;

    /** Signed in through QQ (the user the server keeps), then the details screen. */
    @Before
    public void signedIn() {
        StandIn.online();
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.ll_login_qq).performClick();
        settle();
        details = Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
    }

    /** Until the app's requests are answered and delivered. */
    private static void settle() {
        // idle counts consecutive quiet readings, and any reading with a running call resets it to
        // 0. For example, readings of running, quiet, quiet, quiet stop after four rounds; a call
        // that starts right after another finishes cannot end the wait on one quiet reading.
        for (int i = 0, idle = 0; i < 100 && idle < 3; i++) {
            StandIn.run(100);
            idle = OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0 ? idle + 1 : 0;
        }
    }

    @Test
    public void nicknameOfOneCharacterIsRefusedWithoutRequestThenSaved() {
        String before = AccountInfo.getUserNick();
        details.findViewById(R.id.pd_info_nickname).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A one-character nickname must leave the positive button disabled.
        dialog.getInputEditText().setText("x");
        View ok = dialog.getActionButton(DialogAction.POSITIVE);
        assertFalse(ok.isEnabled());
        // the user's tap on the disabled button (performClick would bypass the enabled state)
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Gives any request time to go out before the check below.
        settle();
        assertSame(dialog, ShadowDialog.getLatestDialog()); // no progress dialog: no request went out
        assertEquals(before, AccountInfo.getUserNick());

        // Picks a name different from the current one, so a save that did nothing cannot pass.
        String nick = before.startsWith("Ming") ? "Hong" : "Ming";
        dialog.getInputEditText().setText(nick);
        assertTrue(ok.isEnabled());
        ok.performClick();
        settle();
        // Both the label on screen and the stored account nickname must hold the new name.
        assertEquals(nick, ((TextView) details.findViewById(R.id.pd_info_nickname)).getText().toString());
        assertEquals(nick, AccountInfo.getUserNick());
    }

    @Test
    public void albumPictureIsCroppedUploadedAndBecomesTheHead() throws Exception {
        // A real 400×500 PNG in the cache directory, so the picked Uri points at an image that can
        // be decoded.
        File picture = new File(details.getCacheDir(), "album.png");
        Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        details.findViewById(R.id.head_icon).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 1 of the head-icon options is the album choice, and its row view is passed along.
        options.performItemClick(options.getChildAt(1), 1, 1);
        Intent album = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Answering the album pick with the file's Uri must lead to a crop request being started
        // for a result.
        shadowOf(details).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(details).getNextStartedActivityForResult().intent;
        // The cropper is built from that request; settle() then waits for its upload before the
        // result code is read.
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, crop).setup().get();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The new head URL must end in /head/, 32 word characters and ".jpg"; the actual URL is
        // the failure message.
        assertTrue(AccountInfo.getHeadUrl(), AccountInfo.getHeadUrl().matches("http://fonts\\.b0\\.upaiyun\\.com/head/\\w{32}\\.jpg"));
    }

    @Test
    public void albumAnswerWithoutPictureIsIgnored() {
        details.findViewById(R.id.head_icon).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(1), 1, 1);
        Intent album = shadowOf(details).getNextStartedActivityForResult().intent;
        // Pending requests are allowed to finish before the album answer is delivered.
        settle();
        shadowOf(details).receiveResult(album, Activity.RESULT_OK, new Intent());
        // An answer without a data Uri must not start the crop activity.
        assertNull(shadowOf(details).getNextStartedActivityForResult());
    }

    @Test
    public void logOutClearsTheUserAndRestarts() {
        // The login-status row opens a confirmation dialog whose positive button logs out.
        details.findViewById(R.id.login_status).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.run(300);
        assertFalse(AccountInfo.isLogin());
        assertNull(AccountInfo.getUserInfo());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The restart is an intent whose action is the application's package name, and the details
        // screen finishes.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), restart.getAction());
        assertTrue(details.isFinishing());
    }
}
