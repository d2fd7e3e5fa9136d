/*
 * Draws font previews off-screen and saves them as JPEG files. Each method inflates a preview
 * layout and sets the given typeface on the sample text views, while the info line keeps the
 * system default font. The view is measured and laid out at a fixed pixel size, captured to a
 * bitmap and passed to savePerViewBitmap. That method writes the file and recycles the bitmap.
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

import org.apache.commons.io.IOUtils;

/**
 * 华为默认字体绘制类.
 */
public class HuaweiDrawer {

    /**
     * 输出常规字体预览.
     *
     * @param context
     * @param fontInfo
     * @param fon
     * @param file     需要保存的位置。
     */

    public static void drawDefaultNormalFontPreview(Context context, String fontInfo, Typeface fon, File file) {

        // Inflated with no parent. The view therefore gets its size only from the measure and
        // layout calls below.
        LinearLayout normalFontPreviewView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_font_normal_preview, null);

        TextView tvFontInfo = (TextView) normalFontPreviewView.findViewById(R.id.tv_fontinfo);

        TextView tvDefaultShortZh = (TextView) normalFontPreviewView.findViewById(R.id.tv_font_short_zh);
        TextView tvDefaultShortEn = (TextView) normalFontPreviewView.findViewById(R.id.tv_font_short_en);
        TextView tvDefaultNormalZh = (TextView) normalFontPreviewView.findViewById(R.id.tv_font_normal_zh);
        TextView tvDefaultNormalEn = (TextView) normalFontPreviewView.findViewById(R.id.tv_font_normal_en);

        // fontInfo is put into the format string's placeholder.
        tvFontInfo.setText(context.getString(R.string.font_preview_viainfo, fontInfo));

        //默认字体采用系统默认字体绘制
        tvFontInfo.setTypeface(Typeface.DEFAULT);

        tvDefaultShortZh.setTypeface(fon);
        tvDefaultShortEn.setTypeface(fon);
        tvDefaultNormalZh.setTypeface(fon);
        tvDefaultNormalEn.setTypeface(fon);

        // Measured and laid out at exactly 1080x1920, which getWidth and getHeight then report.
        normalFontPreviewView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        normalFontPreviewView.layout(0, 0, 1080, 1920);

        normalFontPreviewView.setDrawingCacheEnabled(true);
        normalFontPreviewView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        normalFontPreviewView.buildDrawingCache();
        Bitmap normalCache = normalFontPreviewView.getDrawingCache();
        Bitmap previewBitmap;
        if (normalCache != null) {
            // A drawing cache exists, so its full view-sized area is taken.
            previewBitmap = Bitmap.createBitmap(normalCache, 0, 0, normalFontPreviewView.getWidth(), normalFontPreviewView.getHeight());
        } else {
            // The cache is null when it exceeds the device's maximum drawing-cache size.
            previewBitmap = Bitmap.createBitmap(normalFontPreviewView.getWidth(), normalFontPreviewView.getHeight(), Bitmap.Config.ARGB_8888);
            normalFontPreviewView.draw(new Canvas(previewBitmap));
        }
        // Turning the drawing cache off releases it once the bitmap has been taken.
        normalFontPreviewView.setDrawingCacheEnabled(false);

        savePerViewBitmap(file.getAbsolutePath(), previewBitmap);
    }

    /**
     * 输出小型字体预览.
     *
     * @param context
     * @param fontInfo
     * @param fon
     * @param file     需要保存的位置。
     */
    public static void drawDefaultSmallFontPreview(Context context, String fontInfo, Typeface fon, File file) {
        LinearLayout smallFontPreviewView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_font_small_preview, null);

        TextView tvDefaultPreviewZh = (TextView) smallFontPreviewView.findViewById(R.id.tv_font_preview_zh);
        TextView tvDefaultPreviewEn = (TextView) smallFontPreviewView.findViewById(R.id.tv_font_preview_en);

        TextView tvFontInfo = (TextView) smallFontPreviewView.findViewById(R.id.tv_fontinfo);

        tvFontInfo.setText(context.getString(R.string.font_preview_viainfo, fontInfo));
        //默认字体采用系统默认字体绘制
        tvFontInfo.setTypeface(Typeface.DEFAULT);

        tvDefaultPreviewZh.setTypeface(fon);
        tvDefaultPreviewEn.setTypeface(fon);

        // As with the normal preview, the bounds are fixed at 537x384.
        smallFontPreviewView.measure(View.MeasureSpec.makeMeasureSpec(537, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(384, View.MeasureSpec.EXACTLY));
        smallFontPreviewView.layout(0, 0, 537, 384);


        smallFontPreviewView.setDrawingCacheEnabled(true);
        smallFontPreviewView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        smallFontPreviewView.buildDrawingCache();
        // Unlike the normal preview, this path has no branch for a null drawing cache.
        Bitmap previewBitmap = Bitmap.createBitmap(smallFontPreviewView.getDrawingCache(), 0, 0, smallFontPreviewView.getWidth(), smallFontPreviewView.getHeight());
        smallFontPreviewView.setDrawingCacheEnabled(false);

        savePerViewBitmap(file.getAbsolutePath(), previewBitmap);
    }

    /**
     * Writes the bitmap as a JPEG and then recycles it, so the caller cannot use it afterwards.
     * Quality is 100 unless the pixel buffer is larger than 1 MiB, in which case it is 80. At 4
     * bytes per pixel, the 1080x1920 preview takes 4320 x 1920 = 8,294,400 bytes and gets 80. The
     * 537x384 preview takes 2148 x 384 = 824,832 bytes and gets 100.
     */
    public static void savePerViewBitmap(String filePath, Bitmap bitmap) {
        BufferedOutputStream boutps = null;
        try {
            boutps = new BufferedOutputStream(new FileOutputStream(filePath));
            int quality = 100;
            if (bitmap.getRowBytes() * bitmap.getHeight() > 1024 * 1024) {
                quality = 80;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, boutps);
            boutps.flush();
            boutps.close();
            // 释放资源
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on every path. On success it has already been closed once above.
            IOUtils.closeQuietly(boutps);
        }
    }

}
