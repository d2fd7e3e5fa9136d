/*
 * Drives SubjectActivity for volume 1 against the StandIn server. The first test logs a user in by
 * calling the login endpoint directly and storing the result in AccountInfo. It checks the header
 * and first row, then collects and uncollects the third font through its star, confirming each
 * change on the favourites endpoint. Finally it quick-downloads that font, passing the intent
 * through a Parcel into FontPreviewActivity, and the still-open page must show the row as
 * downloaded. The second test starts offline, expects the no-result status, and checks that the
 * retry button loads the four entries once online.
 */
package com.torberio.font.subject;

import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.data.bean.UserObject;
import com.torberio.font.proxy.SystemProxy;
import com.torberio.font.ui.activity.FontPreviewActivity;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The subject page (volume 1, as the carousel's subject banner opens it) shows its fonts; collect (kept on leaving and coming back) and quick download. */
@RunWith(RobolectricTestRunner.class)
public class SubjectActivityTest {

    @Test
    public void subjectShowsItsFontsCollectsAndQuickDownloads() throws Exception {
        StandIn.online();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // The login reply is parsed into the user whose uid and signature the favourites query
        // uses later.
        UserObject user = UserObject.parse(IOUtils.toString(new URL("http://api.fontapp.example/user/login/in?openid=subject"), StandardCharsets.UTF_8));
        SystemProxy.clearAccountData(); // the account store outlives a test
        AccountInfo.updateInfo(user);
        ActivityController<SubjectActivity> page = Robolectric.buildActivity(SubjectActivity.class, new Intent().putExtra("subject_volume", 1)).setup();
        SubjectActivity subject = page.get();
        StandIn.run(1500);
        ListView list = subject.findViewById(R.id.lv_subject_font);
        // Four entries means the header plus three fonts, which the index-3 lookups below rely on.
        assertEquals(4, list.getCount());
        List<String> shown = StandIn.texts(list); // header, then the first row: count (or downloaded), name, description
        // Entry 1 is skipped because it holds the first row's count or downloaded text, which
        // depends on what other tests have downloaded.
        assertEquals(Arrays.asList("Three faces that read well everywhere.", "DejaVu Sans", "The plain sans."), Arrays.asList(shown.get(0), shown.get(2), shown.get(3)));
        // the third font (the first two other tests download): its row
        list.setSelection(3);
        StandIn.run(100);
        View row = list.getChildAt(3 - list.getFirstVisiblePosition());
        // While the font is not downloaded, its row shows the font's own download count as text.
        String count = String.valueOf(((SubjectFont) list.getItemAtPosition(3)).getFont().getFontDownloadCount()); // not downloaded yet
        assertEquals(Arrays.asList("DejaVu Sans Mono", count), Arrays.asList(((TextView) row.findViewById(R.id.tv_font_name)).getText().toString(),
                ((TextView) row.findViewById(R.id.tv_font_download)).getText().toString()));
        row.findViewById(R.id.iv_font_collect).performClick();
        StandIn.run(1000);
        // The favourites list is fetched from the server with the user's uid and signature, so the
        // check reads the server's state rather than the page's.
        URL favourites = new URL("http://api.fontapp.example/user/favor/view?uid=" + user.getUid() + "&signature=" + user.getSignature());
        assertTrue(IOUtils.toString(favourites, StandardCharsets.UTF_8).contains("\"fontIdNo\":\"10108\""));
        // leave the page and come back: the star stays on, and the next tap removes the favourite
        page.pause().stop().restart().resume();
        StandIn.run(100);
        row = list.getChildAt(3 - list.getFirstVisiblePosition());
        ImageView star = row.findViewById(R.id.iv_font_collect);
        // getCreatedFromResId shows which drawable resource the star holds, and it must be the
        // collected image after the return.
        assertEquals(R.drawable.subject_collected, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        StandIn.run(1000);
        assertFalse(IOUtils.toString(favourites, StandardCharsets.UTF_8).contains("\"fontIdNo\":\"10108\""));

        // quick download: the preview opens and downloads by itself; the intent crosses as a phone parcels it
        row.findViewById(R.id.tv_font_download).performClick();
        Intent quick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FontPreviewActivity.class.getName(), quick.getComponent().getClassName());
        // Writing the intent to a Parcel and reading it back from position 0 checks that its
        // extras survive parcelling, as they must on a device.
        Parcel parcel = Parcel.obtain();
        quick.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Robolectric.buildActivity(FontPreviewActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup();
        StandIn.run(3000);
        // the download's broadcast turns the row to its downloaded state
        row = list.getChildAt(3 - list.getFirstVisiblePosition());
        assertEquals(subject.getString(R.string.downloaded), ((TextView) row.findViewById(R.id.tv_font_download)).getText().toString());
    }

    @Test
    public void failedLoadShowsNoResultAndRetryLoads() {
        StandIn.offline();
        SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, new Intent().putExtra("subject_volume", 1)).setup().get();
        StandIn.run(1500);
        assertEquals(subject.getString(R.string.no_result), ((TextView) subject.findViewById(R.id.tv_status)).getText().toString());
        StandIn.online();
        subject.findViewById(R.id.btn_load).performClick();
        StandIn.run(1500);
        // A hidden load_layout after the retry means the status view gave way to the list.
        assertFalse(subject.findViewById(R.id.load_layout).isShown());
        assertEquals(4, ((ListView) subject.findViewById(R.id.lv_subject_font)).getCount());
    }
}
