/*
 * Captures a View as a bitmap and writes it as a PNG to either the public pictures storage or the
 * app's share directory, returning the file's absolute path. getViewShotPath passes straight to
 * save2SDCard. That method picks the folder, names the file after the current millisecond, calls
 * takeViewShot, encodes the bitmap to PNG in memory and writes the bytes out. For gallery saves it
 * also inserts the file into MediaStore and broadcasts a media-scan request for it.
 */
package com.torberio.font.socrial;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.torberio.font.FontApp;
import com.torberio.font.utils.LOG;
import com.torberio.font.utils.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class ShareImageHelper {
    /**
     * 对View内容进行截屏
     *
     * @param v 需要截图的View
     */
    private static Bitmap takeViewShot(View v) {
        Bitmap bitmap = null;
        if (v instanceof WebView){
            WebView webView = (WebView) v;
            Picture snapShot = webView.capturePicture();
            bitmap = Bitmap.createBitmap(snapShot
                            .getWidth(), snapShot.getHeight(),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            snapShot.draw(canvas);

        } else {
            v.setDrawingCacheEnabled(true);
            v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            v.buildDrawingCache();
            // 得到该view的图片
            try {
                // The copy is clipped to the view's current size, so an unlaid-out view or a
                // missing cache throws here and is caught, leaving the result null.
                bitmap = Bitmap.createBitmap(v.getDrawingCache(), 0, 0,
                        v.getWidth(), v.getHeight());
            } catch (Error | RuntimeException e) {
                e.printStackTrace();
            }
            // 关闭缓存
            v.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    /**
     * When the flag is true the image goes to the gallery folder; the result is the saved absolute
     * path or null.
     */
    public static String getViewShotPath(View v, boolean b) {
        return save2SDCard(v, b);
    }

    /**
     * get the sdcard file path, save shot to the path
     *
     * @return image path
     */
    private static String save2SDCard(View v, boolean saveGallery) {
        File saveFile;
        if (saveGallery) {
            saveFile = StorageUtil.getPublicPictureStorage();
        } else {
            // Only the share directory is created when missing; the public pictures folder is used
            // as returned.
            saveFile = StorageUtil.getShareDirectory(FontApp.getInstance());
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }
        }

        // A millisecond timestamp in the name keeps successive shots from replacing each other
        // unless two are taken in the same millisecond.
        File file = new File(saveFile, "font-" + System.currentTimeMillis() + ".png");
        LOG.d("savePath: " + file.getAbsolutePath());

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bitmap bitmap = takeViewShot(v);
        // A failed capture returns null before any bytes are written.
        if (null == bitmap) {
            return null;
        }
        // The whole PNG is encoded in memory first and then written to the file in one call.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bytes = stream.toByteArray();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(bytes);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
        String path = null;
        // Only a file that exists with content counts as saved; a write that produced nothing
        // yields null.
        if (file.exists() && file.length() > 0) {
            path = file.getAbsolutePath();
            if (saveGallery) {
                try {
                    LOG.i("MediaStore.Images.Media.insertImage");
                    MediaStore.Images.Media.insertImage(v.getContext().getContentResolver(), path,
                            file.getName(), null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                v.getContext().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + path)));
            }
        } else {
            path = null;
        }
        return path;
    }

}
