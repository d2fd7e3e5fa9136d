/*
 * Shows similar fonts as rows whose text is the font name drawn in that font, with a background
 * that cycles through three drawables. Typefaces come from the font's Chinese file, else its
 * English file, else FontHelper. The file-built ones are cached in a map of soft references keyed
 * by the Chinese path, so rebinding a row reuses them.
 */
package com.torberio.font.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.helper.FontHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * similar font adapter
 * 
 */
public class SimilarFontAdapter extends BaseAdapter {
    private List<Font> fonts = new ArrayList<Font>();

    private Activity ctx;
    /**
     * Soft references let the garbage collector drop typefaces under memory pressure; a cleared
     * entry is simply rebuilt.
     */
    HashMap<String, SoftReference<Typeface>> map ;

    public SimilarFontAdapter(Activity context) {
        this.ctx = context;
        map = new HashMap<String, SoftReference<Typeface>>();
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(ctx, R.layout.similar_font_item, null);
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.tv_font);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Font font = fonts.get(position);

        holder.content.setText(font.getFontName());
        // Example: position 4 gives 4 % 3 = 1, so it gets the second background, while positions
        // 0, 3 and 6 share the first.
        int i = position % 3;
        if (i == 0) {
            holder.content.setBackgroundResource(R.drawable.similar_font_bg1);
        } else if (i == 1) {
            holder.content.setBackgroundResource(R.drawable.similar_font_bg2);
        } else {
            holder.content.setBackgroundResource(R.drawable.similar_font_bg3);
        }
        setTypeface(font, holder.content);
        return convertView;
    }

    public List<Font> getFonts() {
        return fonts;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must call it for the
     * view to update.
     */
    public void setFonts(List<Font> fonts) {
        this.fonts = fonts;
    }

    private static class ViewHolder {
        TextView content;
    }

    /**
     * Returns false on every path; a cache hit applies the stored typeface, and a miss or cleared
     * reference goes to createTypeface.
     */
    protected boolean setTypeface(Font font,TextView textView){
        String fontId = font.getZhLocalPath();
        SoftReference<Typeface> ref = map.get(fontId);
        Typeface cached = ref != null ? ref.get() : null;
        if (cached != null) {
            textView.setTypeface(cached);
        } else {
            createTypeface(font,textView);
        }

        return false;
    }

    private void createTypeface(Font font,TextView textView){
        String fontId = font.getZhLocalPath();
        File fontFile = new File(font.getZhLocalPath());
        File enFile = new File(font.getEnLocalPath());
        // create typeface by file
        try {
            // Files of zero length are skipped, as are missing ones.
            if (fontFile.exists() && fontFile.length()>0) {
                Typeface tf = Typeface.createFromFile(fontFile);
                map.put(fontId, new SoftReference<Typeface>(tf));
                textView.setTypeface(tf);
            } else if(enFile.exists() && enFile.length()>0){
                Typeface tf = Typeface.createFromFile(enFile);
                // The English-file typeface is still stored under the Chinese path, so later
                // lookups for this font find it.
                map.put(fontId, new SoftReference<Typeface>(tf));
                textView.setTypeface(tf);
            } 
            else{
                // The FontHelper route is not cached here, so it runs again on every bind.
                FontHelper.getInstance().setTypeface(font,textView);
            }
        } catch (Exception e) {
            // unreadable font files fall back to the default typeface
            Log.w("SimilarFontAdapter", "Cannot create typeface for " + fontId, e);
            textView.setTypeface(Typeface.DEFAULT);
        }
    }
}
