/*
 * Opens FontPreviewActivity with an online Font built from a small JSON string, triggers the share
 * menu item, and picks the last entry of the share dialog's grid. That entry must start a chooser
 * wrapping a send intent that carries a fixed text and a stream Uri to a PNG file written by the
 * preview. The file must begin with the PNG signature, and the dialog must be closed once the
 * choice is made.
 */
package com.torberio.font.socrial;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;

import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.ui.activity.FontPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareWindowTest {

    @Test
    public void sharingThePreviewWritesThePngAndHandsItToMore() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FontPreviewActivity.class)
                .putExtra("font", Font.createOnlineBean("{\"fontId\":101,\"fontIdNo\":\"10101\",\"fontName\":\"DejaVu Sans\"}"));
        FontPreviewActivity activity = Robolectric.buildActivity(FontPreviewActivity.class, open).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_send);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The grid is the first child of the dialog's R.id.custom container, so a change to that
        // layout breaks this lookup.
        GridView grid = (GridView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        // A null view is passed, so the item listener must work from the position alone.
        grid.performItemClick(null, grid.getCount() - 1, 0); // "更多", always last

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("换换字体换换心情 (分享自@字体管家安卓版)", send.getStringExtra(Intent.EXTRA_TEXT));
        // The Uri's path is used as a local file path, which holds for a file Uri but not for a
        // content Uri.
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(png.getName().endsWith(".png"));
        byte[] head = new byte[4];
        System.arraycopy(Files.readAllBytes(png.toPath()), 0, head, 0, 4);
        // A PNG file starts with 0x89 followed by the letters P, N and G, so a file named .png
        // with other content fails here.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        assertTrue(!dialog.isShowing());
    }
}
