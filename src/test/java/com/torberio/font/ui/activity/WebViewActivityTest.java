/*
 * Exercises WebViewActivity under Robolectric through the ways it is opened: a ring page, the
 * settings help page, an app banner, a failed load and an image long press. Each test builds the
 * activity from an intent and then drives its WebView by calling the WebViewClient or long-click
 * listener stored on the shadow, because the shadow does not run a real page load. Three tests
 * confirm a dialog with its positive button and then call StandIn.run in 200 ms steps, up to 50
 * times, until a file, intent or toast appears. That gives roughly ten seconds before the
 * assertions fail.
 */
package com.torberio.font.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.utils.BannerFilter;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.MD5Generate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void ringPageDownloadsTheMp3ThatItOpens() {
        StandIn.online();
        // what MainActivity's action_music starts
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://m.diyring.cc/friend/YOUR_FRIEND_ID").putExtra("title", "ring").putExtra(".mp3", "mp3");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webview_tip);
        String ring = "http://m.diyring.cc/ring/rain.mp3";
        // Calling onPageStarted with an mp3 address stands for the page navigating to it; the
        // activity answers with the dialog read on the next line.
        shadowOf(web).getWebViewClient().onPageStarted(web, ring, null);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected file is FOLDER_SOFTWARE_RING, a slash, the MD5Generate.getMD5Pass of the
        // ring URL, then .mp3.
        File saved = new File(Constant.FOLDER_SOFTWARE_RING + "/" + MD5Generate.getMD5Pass(ring) + ".mp3");
        // isFile becomes true as soon as the file exists, which may be before writing ends; that
        // is why 300 ms more pass before the length and the toast are checked.
        for (int i = 0; i < 50 && !saved.isFile(); i++) {
            StandIn.run(200);
        }
        StandIn.run(300);
        assertTrue(saved.length() > 0);
        // The success toast is the ring_down_success string with the folder path appended to it.
        assertEquals(activity.getString(R.string.ring_down_success) + "sdcard/font/ring", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpPageFollowIconsOpenTheAccounts() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_setting_help).performClick();
        // The help entry in settings starts WebViewActivity; the intent recorded on the settings
        // shadow is used to build the help page.
        Activity help = Robolectric.buildActivity(WebViewActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        help.findViewById(R.id.iv_focus_weixin).performClick(); // no WeChat on this phone
        assertEquals(help.getString(R.string.install_weixin), ShadowToast.getTextOfLatestToast());
        help.findViewById(R.id.iv_focus_facebook).performClick();
        // Only the data string of the started intent is compared; which activity would handle it
        // is not checked.
        assertEquals("http://www.facebook.com/ExamplePage", shadowOf(help).getNextStartedActivity().getDataString());
    }

    @Test
    public void appBannerPageDownloadsTheApkAndAsksToInstallIt() {
        StandIn.online();
        // The banner has kind 11 and both an apk URL and a web URL; the apk URL also names the
        // downloaded file below.
        RecommendFont app = new RecommendFont();
        app.setFontId(4201);
        app.setBannerName("Reader");
        app.setBannerkind("11");
        app.setBannerUrl("http://upaicdn.fontvendor.example/apps/reader-banner.apk");
        app.setWebUrl("http://www.fontapp.example/reader.html");
        // A bare Activity serves as the context for clickBanner, and its shadow records the intent
        // that opens the page.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BannerFilter.clickBanner(home, app, "banner_1");
        Intent open = shadowOf(home).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();

        page.findViewById(R.id.bt_download).performClick();
        // The start toast appears on the click itself, so it is checked before any polling.
        assertEquals(page.getString(R.string.recommend_begin_download) + "Reader", ShadowToast.getTextOfLatestToast());
        Intent install = null;
        // The install intent is taken from the application's shadow, not the page's, and polling
        // stops at the first intent found.
        for (int i = 0; i < 50 && install == null; i++) {
            StandIn.run(200);
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The expected apk is FOLDER_SOFTWARE, a slash, the MD5 of the banner's apk URL, then
        // .apk; the install intent's data path must name exactly this file.
        File apk = new File(Constant.FOLDER_SOFTWARE + "/" + MD5Generate.getMD5Pass(app.getBannerUrl()) + ".apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk, new File(install.getData().getPath()));
        assertTrue(apk.length() > 0);
    }

    @Test
    public void loadErrorBeforeThePageStartsShowsTheErrorPage() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://www.fontapp.example/help.html").putExtra("title", "help");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webview_tip);

        // The error arrives with no onPageStarted before it, and the activity must answer by
        // loading the bundled error page from assets, which getLastLoadedUrl records.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", "http://www.fontapp.example/help.html");
        assertEquals("file:///android_asset/html/error.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void savingAPictureTheServerDoesNotHaveSaysItFailed() {
        StandIn.online();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://www.fontapp.example/gallery.html").putExtra("title", "gallery");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webview_tip);
        // The hit-test result makes the long press look as if it landed on an image at this URL,
        // which the server does not have.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "http://upaicdn.fontvendor.example/gallery/gone.svg"));
        shadowOf(web).getOnLongClickListener().onLongClick(web); // WebView hands performLongClick to its engine

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure toast only comes once the request has returned, so the loop waits for the
        // first toast of any kind.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            StandIn.run(200);
        }
        assertEquals("获取图片失败!!!", ShadowToast.getTextOfLatestToast());
    }
}
