/*
 * Renders typeface preview images offscreen and saves them as PNG files. A layout is inflated
 * without a parent, measured and laid out at a fixed 480 by 854 pixels, then drawn into an RGB_565
 * bitmap. drawFont puts tf1 on three Chinese text views, the first one bold, and tf2 on two
 * English ones. drawSmallFont draws a single text view holding the given text. savePerViewBitmap
 * writes the bitmap to the file and then recycles it.
 */
package com.torberio.font.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.font.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MtzDrawer {
    private static final int mtzWidth = 480;
    private static final int mtzHeight = 854;

    public static void drawFont(Context contex, Typeface tf1, Typeface tf2, File file) throws IOException {
        LayoutInflater li = LayoutInflater.from(contex);

        LinearLayout l = (LinearLayout) li.inflate(R.layout.mtz, null);

        TextView tx1 = (TextView) l.findViewById(R.id.mtztxtcn);
        tx1.setTypeface(tf1, Typeface.BOLD);
        TextView tx10 = (TextView) l.findViewById(R.id.mtztxtcn1);
        tx10.setTypeface(tf1);
        TextView tx11 = (TextView) l.findViewById(R.id.mtztxtcn2);
        tx11.setTypeface(tf1);
        TextView tx2 = (TextView) l.findViewById(R.id.mtztxten);
        tx2.setTypeface(tf2);

        TextView tx21 = (TextView) l.findViewById(R.id.mtztxten1);
        tx21.setTypeface(tf2);
        // A view inflated with a null parent is never laid out by a window. measure and layout
        // must run explicitly before draw, or the views would have zero size.
        l.measure(View.MeasureSpec.makeMeasureSpec(mtzWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mtzHeight, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, mtzWidth, mtzHeight);

        Bitmap pBitmap = Bitmap.createBitmap(mtzWidth, mtzHeight, Bitmap.Config.RGB_565);

        Canvas cv = new Canvas(pBitmap);

        l.draw(cv);
        savePerViewBitmap(file.getAbsolutePath(), pBitmap);
    }

    public static void drawSmallFont(Context context, Typeface tf1, String text, File file) throws IOException {
        LayoutInflater li = LayoutInflater.from(context);

        LinearLayout l = (LinearLayout) li.inflate(R.layout.mtzsmall, null);

        TextView tx1 = (TextView) l.findViewById(R.id.mtztxtsmall);
        tx1.setText(text);
        tx1.setTypeface(tf1);
        l.measure(View.MeasureSpec.makeMeasureSpec(mtzWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mtzHeight, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, mtzWidth, mtzHeight);

        // The bitmap takes the size the text view got from the layout pass, so this must come
        // after layout. A zero width or height makes createBitmap throw IllegalArgumentException.
        Bitmap pBitmap = Bitmap.createBitmap(tx1.getWidth(), tx1.getHeight(), Bitmap.Config.RGB_565);

        Canvas cv = new Canvas(pBitmap);

        tx1.draw(cv);
        savePerViewBitmap(file.getAbsolutePath(), pBitmap);
    }

    static public void savePerViewBitmap(String filePath, Bitmap pBitmap) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(
                    new FileOutputStream(filePath));
            int quality = 100;
            // rowBytes times height is the bitmap's pixel memory. A 480 by 854 RGB_565 bitmap uses
            // 960 × 854 = 819,840 bytes, under 1024 × 1024, so it keeps quality 100.
            if (pBitmap.getRowBytes() * pBitmap.getHeight() > 1024 * 1024) {
                quality = 80; // 图片占用内存较大时降低quality
            }
            pBitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
            bos.flush();
            bos.close();

            // After a successful write the bitmap is recycled, so callers must not draw with it
            // afterwards.
            if (!pBitmap.isRecycled()) {
                pBitmap.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(bos);
        }

    }


}
