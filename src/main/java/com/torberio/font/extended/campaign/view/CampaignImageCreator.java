/*
 * Renders a campaign preview image: a background bitmap loaded from a URL with a block of wrapped
 * text drawn over it, optionally framed by a dashed rectangle with an edit marker at its
 * bottom-right corner. Callers set the text, config, font and color, then call reAssign, which
 * splits the text into lines, lays them out with computePath into textPathList and then starts
 * create. create loads the URL asynchronously through Glide, stretches it to width by height,
 * calls onDraw, writes the result as a JPEG to the preview path and hands a drawable to the
 * listener. The paint and rect are shared scratch state used by layout, background drawing and
 * text measuring.
 */
package com.torberio.font.extended.campaign.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.Font;
import com.torberio.font.extended.campaign.config.CampaignConfig;
import com.torberio.font.extended.campaign.data.CampaignConstants;
import com.torberio.font.utils.DisplayUtil;
import com.torberio.font.utils.Fonts;
import com.torberio.font.views.TargetDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CampaignImageCreator {
    /**
     * Default output width in pixels; the constructor derives the default height from it and
     * scales the edit marker with it.
     */
    public static final int IMAGE_WIDTH = 600;
    private Context context;
    private Paint paint;
    /**
     * Dash pattern of 25 pixels on and 25 off, used only for the frame stroke in onDraw.
     */
    private DashPathEffect effects;
    /**
     * Overwritten by every text-bounds measurement and by create as the background destination, so
     * its value means nothing between calls.
     */
    private Rect rect;
    /**
     * Laid-out pieces from the last reAssign; computePath can return null, and onDraw then draws
     * no text.
     */
    private List<CampaignText> textPathList;
    private int width;
    private int height;
    private Bitmap createBitmap;
    private OnCreatedListener onCreatedListener;
    private String url;
    private String text;
    /**
     * Half of this marker's width and height serves as the margin in layout and as the padding
     * around the frame.
     */
    private TargetDrawable dotDrawable;
    /**
     * When true, onDraw skips the dashed frame and the marker and draws only the text.
     */
    private boolean hideStroke;
    private CampaignConfig campaignConfig;
    private String fontUUID;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public synchronized void setCampaignConfig(CampaignConfig campaignConfig) {
        this.campaignConfig = campaignConfig;
    }

    /**
     * One paint draws the text, the dashed frame and the background bitmap, so the alpha of this
     * color also affects the background.
     */
    public synchronized void setTextColor(int color) {
        paint.setColor(color);
    }

    /**
     * A null font is ignored, keeping the previous typeface and id; a font whose file cannot be
     * loaded falls back to the default typeface but still records its id.
     */
    public synchronized void setFont(final Font font) {
        if (font == null) return;
        Typeface tface = Fonts.createTypeface(context, font.getZhLocalPath(), false);
        if (tface != null) {
            paint.setTypeface(tface);
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }
        fontUUID = font.getFontIdNo();
    }

    /**
     * Returns the id of the last non-null font passed to setFont, or the constructor's placeholder
     * id.
     */
    public String getFontUUId() {
        return fontUUID;
    }

    public String getText() {
        return text;
    }

    public void hideEdit(boolean hideStroke) {
        this.hideStroke = hideStroke;
    }

    /**
     * Does nothing unless a config and non-empty text are both set. The anchor is the config's x
     * and y multiplied by the current width and height, so x 0.75 with width 600 gives 450; width
     * and height must therefore be final before this call.
     */
    public void reAssign() {
        if (campaignConfig != null && !TextUtils.isEmpty(text)) {
            List<String> list = split(text, campaignConfig.getMaxLineNums());
            textPathList = computePath(list, campaignConfig.getBigTextSize(), campaignConfig.getSmallTextSize(), campaignConfig.getBigLineSpace(),
                    campaignConfig.getSmallLineSpace(), campaignConfig.getX() * getWidth(), campaignConfig.getY() * getHeight());
            create();
        }
    }

    /**
     * Splits on newlines into at most limit entries: the first limit-1 lines are kept, and all
     * later lines are joined with no separator into the last entry. With the four lines a, b, c, d
     * and limit 3, the result is "a", "b", "cd"; a limit of 1 or less joins every line into one
     * entry.
     */
    private List<String> split(String text, int limit) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        String[] ts = text.split("\n");
        int count = 0;
        // count ends as the number of lines copied; when the text has fewer lines than limit this
        // equals ts.length, and the join below is skipped.
        for (int i = 0; i < ts.length && i < limit - 1; i++, count = i) {
            list.add(ts[i]);
        }
        if (count < ts.length) {
            StringBuilder builder = new StringBuilder();
            for (int i = count; i < ts.length; i++) {
                builder.append(ts[i]);
            }
            list.add(builder.toString());
        }
        return list;
    }

    /**
     * Breaks each line into positioned pieces anchored at (x, y); the first line uses the big size
     * and spacing and later lines the small ones. Returns null for no lines or a zero-sized image.
     * It calls itself again with every size and spacing scaled by 0.95 while the block crosses the
     * marker margins.
     */
    private List<CampaignText> computePath(List<String> strings, float sizeBig, float sizeSmall, float lineBig, float lineSmall, float x, float y) {
        if (strings == null || strings.isEmpty()) {
            return null;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        List<CampaignText> textPaths = new ArrayList<CampaignText>();
        float px = 0.0f;
        // In the right half the inset is measured from the right edge, so with width 600 and x 450
        // the pieces wrap at an inset of 150.
        if (x > getWidth() * 0.5d) {
            px = getWidth() - x;
        } else {
            px = x;
        }
        // align 2: centered
        if (campaignConfig.getAlign() == 2) {
            // A centered layout wraps with a fixed inset of one fifth of the width, for example
            // 120 for width 600.
            px = getWidth() * 0.2f;
        }
        float py = y;
        // Widest piece measured so far, used below to anchor the block's right side.
        float tw = 0.0f;
        for (int i = 0; i < strings.size(); i++) {
            String str = strings.get(i);
            float size = 0.0f;
            float lineS = 0.0f;
            if (i == 0) {
                size = sizeBig;
                lineS = lineBig;
            } else {
                size = sizeSmall;
                lineS = lineSmall;
            }
            paint.setTextSize(size);
            int start = 0;
            int count = 1;
            // count grows one character at a time until the text from start no longer fits between
            // the inset and the right edge, then steps back one character and measures again. Each
            // piece is thus the longest prefix that fits, and the last piece of a line is emitted
            // when count reaches the line's end.
            while (count <= str.length()) {
                paint.getTextBounds(str, start, count, rect);
                if (rect.width() + px > getWidth()) {
                    count--;
                    paint.getTextBounds(str, start, count, rect);
                } else if (count != str.length()) {
                    count++;
                    continue;
                }
                if (tw < rect.width()) {
                    tw = rect.width();
                }
                CampaignText textPath = new CampaignText(str.substring(start, count), px, py, size);
                // A centered piece ignores the inset and is positioned so that its own measured
                // width is centred on the image midline.
                if (campaignConfig.getAlign() == 2) {
                    float rx = getWidth() * 0.5f - rect.width() * 0.5f;
                    textPath.x = rx;
                }
                textPaths.add(textPath);
                start = count;
                count = start + 1;
                // The advance is the piece height plus line spacing, except when exactly one
                // character remains after the piece; after a line's final piece count is already
                // past the end, so spacing is still added.
                if (count == str.length()) {
                    py += rect.height();
                } else {
                    py += rect.height() + lineS;
                }
                count = start + 1;
            }
        }
        // Total advance, saved before py is moved so that the margin check below can find the
        // block's top as py minus this height.
        float blockHeight = py - y;
        // An anchor in the lower half makes y the block's bottom: every piece moves up by the
        // block height and py returns to y, so the offset below becomes zero.
        if (y > getHeight() * 0.5d) {
            float offset = py - y;
            for (CampaignText textPath : textPaths) {
                textPath.y -= offset;
            }
            py -= offset;
        }
        float offset = py - y;
        // An anchor in the right half moves each piece by (width - px - tw) - px, putting the
        // widest piece's right edge on x: with width 600, x 450, px 150 and tw 200, pieces start
        // at 250 and the widest ends at 450.
        if (x > getWidth() * 0.5d) {
            for (CampaignText textPath : textPaths) {
                textPath.x += (getWidth() - px - tw) - px;
            }
        }
        // Centered blocks move up by half the offset, plus r when y is smaller than that half;
        // after the lower-half shift the offset is zero and nothing moves here.
        if (campaignConfig.getAlign() == 2) {
            float f = offset * 0.5f;
            float r = 0.0f;
            if (y - f < 0) {
                r = f - y;
                r += Math.min(y, offset) * 0.5f;
                py += r;
            }
            for (CampaignText textPath : textPaths) {
                textPath.y -= (f + r);
            }
        }
        // Retries at 95% scale when the bottom (py) passes the bottom margin or the top passes the
        // top margin, each margin being half the marker height, but only while the anchor itself
        // lies inside those margins; a big size of 40 becomes 38, then 36.1.
        if ((py > getHeight() - dotDrawable.getHeight() * 0.5f
                || py - blockHeight < dotDrawable.getHeight() * 0.5f)
                && y >= dotDrawable.getHeight() * 0.5f && y <= getHeight() - dotDrawable.getHeight() * 0.5f) {
            return computePath(strings, sizeBig * 0.95f, sizeSmall * 0.95f, lineBig * 0.95f, lineSmall * 0.95f, x, y); // re-compute
        }
        return textPaths;
    }

    /**
     * Creates a CampaignImageCreator for the given context.
     */
    public CampaignImageCreator(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        effects = new DashPathEffect(new float[]{25, 25}, 1);
        rect = new Rect();
        textPathList = new ArrayList<CampaignText>();
        dotDrawable = new TargetDrawable();
        Drawable drawable = context.getResources().getDrawable(R.drawable.iv_edit);
        dotDrawable.setDrawable(drawable);
        // The marker is scaled by 600 divided by DisplayUtil.getDW(context), with the same factor
        // on both axes.
        float sx = (float) IMAGE_WIDTH / DisplayUtil.getDW(context);
        dotDrawable.setScaleX(sx);
        dotDrawable.setScaleY(sx);
        width = IMAGE_WIDTH;
        // The default height keeps a 620:690 ratio, rounded to the nearest pixel: 600 gives
        // 539.13, stored as 539.
        height = (int) (width * 620 / 690f + 0.5f);
        // Placeholder id that getFontUUId returns until setFont receives a non-null font.
        fontUUID = "dfltfont";
    }

    /**
     * Returned as a float because layout mixes it with float positions; setWidth and setHeight
     * affect only later layout and drawing.
     */
    public float getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Loading is asynchronous, so drawing happens later in the callback with whatever layout,
     * paint and size the object holds then; the listener is called only after a bitmap arrives.
     */
    public void create() {
        Glide.with(FontApp.getInstance()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // then we draw text on this bitmap
                if (resource != null) {
                    // A new bitmap for each load; the background is stretched to fill width by
                    // height whatever its own aspect ratio.
                    createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(createBitmap);
                    rect.set(0, 0, width, height);
                    canvas.drawBitmap(resource, null, rect, paint);
                    CampaignImageCreator.this.onDraw(canvas);
                    // The preview file is overwritten on each load; a write failure is logged and
                    // the listener is still given the in-memory image.
                    File file = new File(CampaignConstants.PATH_COMPAIGN_PREVIEW);
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        createBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Drawable drawable = new BitmapDrawable(context.getResources(), createBitmap);
                    if (onCreatedListener != null) {
                        onCreatedListener.onCreated(drawable);
                    }
                }
            }
        });
    }

    /**
     * Draws nothing without a config or laid-out text. The first pass measures every piece to find
     * the widest one and the box around all pieces; that box, grown by half the marker size on
     * each side, becomes the frame.
     */
    protected void onDraw(Canvas canvas) {
        if (campaignConfig == null || textPathList == null || textPathList.isEmpty()) {
            return;
        }
        float tw = 0.0f;
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = 0.0f;
        float bottom = 0.0f;
        for (int i = 0; i < textPathList.size(); i++) {
            CampaignText textPath = textPathList.get(i);
            String text = textPath.text;
            paint.setTextSize(textPath.textSize);
            paint.getTextBounds(text, 0, text.length(), rect);
            if (tw < rect.width()) {
                tw = rect.width();
            }
            if (left > textPath.x) {
                left = textPath.x;
            }
            if (top > textPath.y) {
                top = textPath.y;
            }
            if (right < textPath.x + rect.width()) {
                right = textPath.x + rect.width();
            }
            if (bottom < textPath.y + rect.height()) {
                bottom = textPath.y + rect.height();
            }
        }
        left = left - dotDrawable.getWidth() * 0.5f;
        top = top - dotDrawable.getHeight() * 0.5f;
        right = right + dotDrawable.getWidth() * 0.5f;
        bottom = bottom + dotDrawable.getHeight() * 0.5f;
        float ox = 0.0f;
        for (int i = 0; i < textPathList.size(); i++) {
            CampaignText textPath = textPathList.get(i);
            String text = textPath.text;
            paint.setTextSize(textPath.textSize);
            paint.getTextBounds(text, 0, text.length(), rect);
            // Only align 1 sets ox, to the gap between this piece and the widest, so right edges
            // line up; with any other align ox stays 0.
            switch (campaignConfig.getAlign()) {
                case 1: // right
                    ox = tw - rect.width();
                    break;
            }
            // Fill and no dash are set again for each piece because the frame pass leaves the
            // shared paint stroked and dashed after any earlier draw.
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            // Subtracting the bounds' left and top, where top is negative above the baseline, puts
            // the glyph box's top-left corner at the piece's x and y rather than at the baseline.
            canvas.drawText(text, textPath.x - rect.left + ox, textPath.y - rect.top + 0, paint);
        }
        if (!hideStroke) {
            paint.setPathEffect(effects);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(left, top, right, bottom, paint);
            // The translation puts the marker's origin on the frame's bottom-right corner; save
            // and restore keep it from affecting later drawing.
            canvas.save();
            canvas.translate(right, bottom);
            dotDrawable.draw(canvas);
            canvas.restore();
        }
    }

    public void setOnCreatedListener(OnCreatedListener onCreatedListener) {
        this.onCreatedListener = onCreatedListener;
    }

    /**
     * Called when the image has been created.
     */
    public interface OnCreatedListener {
        void onCreated(Drawable resource);
    }
}
