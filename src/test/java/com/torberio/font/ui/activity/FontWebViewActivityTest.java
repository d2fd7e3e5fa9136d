/*
 * Drives FontWebViewActivity under Robolectric by building it with a "url" extra and then calling
 * the WebView's shadow clients by hand, as a loaded page would: the WebViewClient's
 * onPageFinished, the JavaScript interface registered as "androidnative", and the
 * WebChromeClient's file chooser. After each step that may post work, the test idles the main
 * looper. It then reads the outcome back from the shadows: the last loaded URL, the next started
 * activity, or the pending activity-for-result. The file-chooser path needs a fixed order: show
 * the chooser, click a row of the options dialog, then answer the started pick intent (or cancel
 * the dialog instead).
 */
package com.torberio.font.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.torberio.font.R;
import com.torberio.font.data.DataCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A campaign web page gets the device id, opens the campaign home through the JS bridge and picks a file for its input. */
@RunWith(RobolectricTestRunner.class)
public class FontWebViewActivityTest {

    @Test
    public void campaignPageGetsDeviceIdOpensCampaignAndPicksAFile() {
        String page = "http://campaign.fontapp.example/html/campaign.html";
        // setup() runs create, start and resume, so the "url" extra has already been loaded into
        // the WebView when get() returns; the next assertion checks exactly that.
        FontWebViewActivity activity = Robolectric.buildActivity(FontWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FontWebViewActivity.class).putExtra("url", page)).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // Robolectric's WebView loads no pages, so the page-finished callback is invoked directly;
        // the idle lets anything it posted run before the last loaded URL is read.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        shadowOf(Looper.getMainLooper()).idle();
        String deviceId = DataCenter.get().getAppInfo().getDeviceId();
        // A non-empty id keeps the expected javascript: URL below from matching an injection with
        // an empty value.
        assertFalse(deviceId.isEmpty());
        assertEquals("javascript:window.localStorage.setItem('deviceId','" + deviceId + "');", shadowOf(web).getLastLoadedUrl());

        // the page calls androidnative.openActivity() from the WebView's JS thread
        ((FontWebViewActivity) shadowOf(web).getJavascriptInterface("androidnative")).openActivity();
        // The interface method runs outside the UI's own dispatch, so the looper is idled before
        // the started intent is taken from the application's queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CampaignActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // <input type="file">: choose from album, the picked file goes back to the page; a cancelled chooser answers null
        final List<Uri[]> answers = new ArrayList<>();
        // Every value handed to the page is kept in order, so the test can count answers: one per
        // chooser opening, and a cancel counts as an answer of null.
        ValueCallback<Uri[]> input = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        };
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, input, null);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the album row; the row view is passed as null, so this relies on the
        // list's click listener using only the position.
        options.getListView().performItemClick(null, 1, 1);
        // The pick is started for a result from the activity, so it is read from the activity's
        // shadow rather than the application's.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri picked = Uri.parse("file:///sdcard/DCIM/me.jpg");
        // receiveResult delivers to onActivityResult with the request code of the matching started
        // intent; the single data Uri is expected back as a one-element array.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        // The same callback is reused, so a second answer appends at index 1 and any repeat answer
        // to the first pick would also show in the count.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, input, null);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two answers shows that the cancel answered once and that the earlier pick was
        // not answered again.
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void albumAnswerWithoutPictureAnswersThePageWithNothing() {
        FontWebViewActivity activity = Robolectric.buildActivity(FontWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FontWebViewActivity.class).putExtra("url", "http://campaign.fontapp.example/html/campaign.html")).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webView);
        final List<Uri[]> answers = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        }, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_OK with an Intent that carries no data Uri must still answer the page, and with
        // null rather than an array holding null.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }
}
