/*
 * Builds a shareable PNG from a View and returns a file Uri for it. Builder collects the view,
 * decoration style, edge flag, gallery flag and file name on one private instance. create()
 * requires a view, supplies a timestamp name when none was set, and runs createPictureUri. That
 * method captures through decorateBitmap, which for every style except NONE screenshots the
 * content, renders an inflated header/footer layout off screen and stacks it, scaled, under the
 * content in joinBitmap. The result goes to the public Pictures directory or the app share
 * directory. saveBitmap and getFileName separately write a bitmap to a path taken from a local
 * path or from a hash of a URL.
 */
package com.torberio.font.socrial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.calroro.fontwidget.normal.ViewCompatExt;
import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.utils.LOG;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.StorageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class ShareImageUriCreator {

    /**
     * Root of external storage with a trailing slash; getFileName prepends it to hashed URL names.
     */
    public static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    /**
     * Chooses how decorateBitmap builds the image; NONE is the only value that skips the
     * header/footer layout and returns the plain screenshot.
     */
    public enum HeaderStyle {
        NORMAL,       //  无特殊处理
        HEADER,    // 上半部分带有锯齿效果
        FOOTER,   // 下部带有半圆的陷入
        ALL,       // 顶部和底部都有特别处理
        NONE
    }

    /**
     * Builder.create uses this for default names. With one-second resolution, two images made in
     * the same second into the same folder get the same name, and the later write replaces the
     * earlier.
     */
    private final SimpleDateFormat FILE_NAME_FORMATTER = new SimpleDateFormat("yyyyMMdd-HH-mm-ss");
    private boolean saveGallery = false;
    private boolean hasEdge = false;
    private HeaderStyle style = HeaderStyle.NORMAL;
    private View shareView;
    private String fileName;

    private ShareImageUriCreator() {
    }

    /**
     * Writes the decorated capture to fileName + ".png" and returns a file Uri, or null when
     * capture gives no bitmap or the file ends up empty. The bitmap is recycled in the finally
     * block once written.
     */
    private Uri createPictureUri() {
        File saveFile;
        if (saveGallery) {
            saveFile = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
        } else {
            saveFile = StorageUtil.getShareDirectory(FontApp.getInstance());
        }
        // Both the public Pictures directory and the share directory are created here when
        // missing.
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        File shareFile = new File(saveFile, fileName + ".png");
        LOG.d("savePath: " + shareFile.getAbsolutePath());
        if (!shareFile.exists()) {
            try {
                shareFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A null capture returns null before anything is written.
        Bitmap bitmap = decorateBitmap(this.shareView);
        if (null == bitmap) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bytes = stream.toByteArray();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(shareFile);
            outputStream.write(bytes);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(outputStream);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        Uri path = null;
        // Only a non-empty file is reported; for gallery saves the media scanner is asked to index
        // it through the same Uri.
        if (shareFile.exists() && shareFile.length() > 0) {
            path = Uri.fromFile(shareFile);
            if (saveGallery) {
                FontApp.getInstance().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, path));
            }
        }
        return path;
    }

    /**
     * HEADER, FOOTER and ALL map to the header and footer flags. NORMAL still goes through the
     * layout path with both hidden, so the inflated layout's strip is appended to its image as
     * well.
     */
    private Bitmap decorateBitmap(View view) {
        Bitmap bitmap = null;
        switch (style) {
            case HEADER:
                bitmap = addImageWithHeaderOrFooter(view, true, false);
                break;
            case FOOTER:
                bitmap = addImageWithHeaderOrFooter(view, false, true);
                break;
            case ALL:
                bitmap = addImageWithHeaderOrFooter(view, true, true);
                break;
            case NORMAL:
                bitmap = addImageWithHeaderOrFooter(view, false, false);
                break;
            default:
                bitmap = takeViewShot(view);
                break;
        }
        return bitmap;
    }

    /**
     * Screenshots the content, using the android.R.id.content child when the view contains one and
     * the view itself otherwise. It then inflates share_image_edge_layout detached and shows the
     * requested header and footer. It lays the layout out off screen at screen width, screenshots
     * it, and hands both bitmaps to joinBitmap.
     */
    private Bitmap addImageWithHeaderOrFooter(View view, boolean showHeader, boolean showFooter) {
        View sketchView = view.findViewById(android.R.id.content);
        Bitmap contentBitmap = takeViewShot(sketchView != null ? sketchView : view);
        Context context = FontApp.getInstance();
        final View headerAndFooterLayout = LayoutInflater.from(context).inflate(
                R.layout.share_image_edge_layout, null);
        View header = headerAndFooterLayout.findViewById(R.id.header);
        final View footer = headerAndFooterLayout.findViewById(R.id.footer);
        final int color = Color.parseColor("#F5F5F5");
        int headerAndFooterPadding = 0;
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so pathRadius is 8dp in pixels, e.g. 24 px at
        // density 3.
        final float pathRadius = TypedValue.applyDimension(1, 8,
                context.getResources().getDisplayMetrics());
        if (showHeader) {
            header.setVisibility(View.VISIBLE);
            // The header becomes visible whatever hasEdge is; only its jagged background and the
            // extra 8dp of height depend on the flag.
            if (hasEdge) {
                headerAndFooterPadding += 8;
                ShapeDrawable headerDrawable = new ShapeDrawable(new Shape() {
                    // Triangle one pathRadius wide and tall with its apex at the top centre; with
                    // radius 24 the points are (0,24), (12,0), (24,24).
                    private Path makeHeaderItem() {
                        Path path = new Path();
                        path.moveTo(0, pathRadius);
                        path.lineTo(pathRadius / 2, 0);
                        path.lineTo(pathRadius, pathRadius);
                        path.close();
                        return path;
                    }

                    @Override
                    public void draw(Canvas canvas, Paint paint) {
                        paint.setColor(color);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(pathRadius);
                        Path path = new Path();
                        path.moveTo(0, 0);
                        path.lineTo(getWidth(), 0);
                        // The triangle is stamped every pathRadius along the top line, so the
                        // triangles sit side by side across the full width and form a sawtooth.
                        // TRANSLATE keeps each stamp unrotated.
                        paint.setPathEffect(new PathDashPathEffect(
                                makeHeaderItem(),
                                pathRadius, 0, PathDashPathEffect.Style.TRANSLATE));
                        canvas.drawPath(path, paint);
                    }
                });
                header.setBackgroundDrawable(headerDrawable);
            }

        }
        // Unlike the header, the footer is made visible only when hasEdge is set.
        if (showFooter) {
            if (hasEdge) {
                headerAndFooterPadding += 8;
                ShapeDrawable footerDrawable = new ShapeDrawable(new Shape() {
                    // Adds a full circle of radius pathRadius centred at (pathRadius, 0), touching
                    // x = 0 and x = 2 × pathRadius.
                    private Path makeSemicircle() {
                        Path path = new Path();
                        path.moveTo(0, 0);
                        path.addCircle(pathRadius, 0, pathRadius, Path.Direction.CCW);
                        path.close();
                        return path;
                    }

                    @Override
                    public void draw(Canvas canvas, Paint paint) {
                        paint.setColor(color);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(pathRadius);
                        Path path = new Path();
                        path.moveTo(0, 0);
                        path.lineTo(getWidth(), 0);
                        // An advance of 2 × pathRadius equals the circle's diameter, so the
                        // circles are laid edge to edge along the width.
                        paint.setPathEffect(new PathDashPathEffect(
                                makeSemicircle(),
                                pathRadius * 2, 0, PathDashPathEffect.Style.TRANSLATE));
                        canvas.drawPath(path, paint);
                    }
                });
                footer.setVisibility(View.VISIBLE);
                footer.setBackgroundDrawable(footerDrawable);
            }

        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // Height is 132dp plus 8dp for each edged part, e.g. 148dp with both edges and 132dp with
        // none. Measuring with EXACTLY lets the detached layout render without being attached to a
        // window.
        int height = (int) TypedValue.applyDimension(1,
                headerAndFooterPadding + 132, displayMetrics);
        headerAndFooterLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        headerAndFooterLayout.layout(0, 0, width, height);

        // Maps the layout's screen width onto the content width. For example, 720 px of content on
        // a 1080 px screen gives 0.667, so the strip is drawn at two-thirds size to fit a 720-wide
        // image.
        float scale = (float) contentBitmap.getWidth() / width;
        LOG.e("scale:" + scale);
        Bitmap headerBitmap = takeViewShot(headerAndFooterLayout);
        return joinBitmap(contentBitmap, headerBitmap, scale);
    }

    /**
     * 对View内容进行截屏
     *
     * @param v 需要截图的View
     */
    public static Bitmap takeViewShot(View v) {
        Bitmap bitmap = null;
        if (v instanceof WebView) {
            WebView webView = (WebView) v;
            Picture snapShot = webView.capturePicture();
            // An empty Picture falls through to the drawing-cache path below instead of creating a
            // bitmap with a zero dimension.
            if (snapShot.getWidth() >= 1 && snapShot.getHeight() >= 1) {
                bitmap = Bitmap.createBitmap(snapShot
                                .getWidth(), snapShot.getHeight(),
                        Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                snapShot.draw(canvas);
                return bitmap;
            } // continue
        }

        // The original background is kept and restored after the copy; white is set so that
        // transparent areas come out white in the capture.
        Drawable bg = v.getBackground();
        v.setBackgroundColor(v.getContext().getResources().getColor(R.color.white));
        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        v.buildDrawingCache();
        // 得到该view的图片
        if (v.getWidth() <= 0) {
            DisplayMetrics displayMetrics = v.getResources()
                    .getDisplayMetrics();
            v.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        bitmap = Bitmap.createBitmap(v.getDrawingCache(), 0, 0,
                v.getWidth(), v.getHeight());
        // 关闭缓存
        v.setDrawingCacheEnabled(false);
        ViewCompatExt.setBackgroudDrawable(v, bg);
        return bitmap;
    }

    /**
     * 将两个bitmap拼接成一个bitmap，第二张按scale缩放后拼接在第一张下方
     *
     * @param contentBitmap 原来的内容bitmap
     * @param footBitmap    底部bitmap
     * @param scale         底部bitmap的缩放比例
     * @return 宽为两者宽度的较小值，高为contentBitmap的高 + footBitmap的高*scale
     */
    private Bitmap joinBitmap(Bitmap contentBitmap, Bitmap footBitmap, float scale) {
        // Example: 720×1000 content plus a 1080×444 strip at scale 0.667 gives a footerHeight of
        // 296, a width of min(720, 1080) = 720 and a 720×1296 result.
        int contentHeight = contentBitmap.getHeight();
        int footerHeight = (int) (footBitmap.getHeight() * scale);
        int width = Math.min(contentBitmap.getWidth(), footBitmap.getWidth());
        LOG.d("contentHeight:" + contentHeight + "\n footerHeight:" + footerHeight + " \n width:" + width);
        Bitmap resultBitmap = Bitmap.createBitmap(width, contentHeight + footerHeight,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 底层画图片
        canvas.drawBitmap(contentBitmap, 0f, 0f, paint);
        // draw Headbitmap with scale
        canvas.save();
        canvas.scale(scale, scale);
        // On the scaled canvas, y = contentHeight / scale lands at contentHeight in real pixels,
        // directly under the content.
        canvas.drawBitmap(footBitmap, 0f, contentHeight / scale, paint);
        canvas.restore();
        // Both inputs are recycled here, so callers must not use them after joining.
        contentBitmap.recycle();
        footBitmap.recycle();
        return resultBitmap;
    }

    /**
     * 保存位图到本地
     *
     * @param path 本地路径
     * @param bmp
     */
    public static void saveBitmap(String path, Bitmap bmp) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(getFileName(path)));
            int quality = 100;
            // Compares raw pixel bytes (row bytes × height) with 3 MiB. A 1080×1920 ARGB_8888
            // bitmap holds 8,294,400 bytes, which is over the limit, so quality 80 is passed.
            if (bmp.getRowBytes() * bmp.getHeight() > 3 * 1024 * 1024) { // to format too large bitmap
                quality = 80;
            }
            bmp.compress(Bitmap.CompressFormat.PNG, quality, bos);
            bos.flush();
            bos.close();
            // The bitmap is recycled only after a successful write; if writing throws, it is left
            // for the caller.
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(bos);
        }
    }

    /**
     * A null or empty path gives "". An http or https URL becomes PATH plus MD5Generate's hash of
     * the URL. Anything else is returned unchanged.
     */
    public static String getFileName(String path) {
        String fileName;
        if (TextUtils.isEmpty(path)) {
            fileName = "";
        } else if (path.startsWith("http://") || path.startsWith("https://")) {
            fileName = PATH + MD5Generate.getMD5Pass(path);
        } else {
            fileName = path;
        }
        return fileName;
    }

    /**
     * Each Builder owns one creator that every setter mutates. A second create() reuses the file
     * name filled in by the first.
     */
    public static class Builder {

        private ShareImageUriCreator mCreator = new ShareImageUriCreator();

        public Builder setStyle(HeaderStyle hs) {
            mCreator.style = hs;
            return this;
        }

        public Builder setContentView(View view) {
            mCreator.shareView = view;
            return this;
        }

        public Builder setSaveGallery(boolean saveGallery) {
            mCreator.saveGallery = saveGallery;
            return this;
        }

        public Builder setEdge(boolean hasEdge) {
            mCreator.hasEdge = hasEdge;
            return this;
        }

        public Builder setFileName(String name) {
            mCreator.fileName = name;
            return this;
        }

        /**
         * Throws IllegalArgumentException when no content view was set; a missing file name
         * defaults to the current time formatted by FILE_NAME_FORMATTER.
         */
        public Uri create() {
            if (mCreator.shareView == null) {
                throw new IllegalArgumentException("Can't create ShareImageCreator without setContentView");
            }
            if (mCreator.fileName == null) {
                Calendar cal = GregorianCalendar.getInstance();
                mCreator.fileName = mCreator.FILE_NAME_FORMATTER.format(cal.getTime());
            }
            return mCreator.createPictureUri();
        }
    }
}
