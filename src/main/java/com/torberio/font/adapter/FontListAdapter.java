/*
 * Backs a list of online fonts, showing each font's name, badges and download count, with the name
 * previewed in the font's own typeface. setFont replaces and addFont appends to an internal list,
 * and each then redraws the list. getView binds one Font to a recycled row through ViewHolder. The
 * type given to the constructor decides whether the first two rows carry a fixed hot or new badge.
 */
package com.torberio.font.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.helper.FontHelper;

import java.util.ArrayList;
import java.util.List;

public class FontListAdapter extends BaseAdapter {

    private List<Font> fontList = new ArrayList<Font>();
    private Context context;
    /**
     * "hot" or "new" forces that badge onto the first two rows; null or any other value leaves
     * badges to each font's own flags.
     */
    private String type;

    public FontListAdapter(Context context) {
        this(context, null);
    }

    public FontListAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Copies the given items into the internal list; a null list keeps the current items but still
     * redraws.
     */
    public void setFont(List<Font> list) {
        if (list != null) {
            this.fontList.clear();
            this.fontList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addFont(List<Font> list) {
        if (list != null) {
            this.fontList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so the caller's changes show up at the next redraw.
     */
    public List<Font> getFontList() {
        return this.fontList;
    }

    @Override
    public int getCount() {
        return fontList.size();
    }

    @Override
    public Object getItem(int position) {
        return fontList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Font font = this.fontList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_font, null);
            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.font_name);
            holder.countTV = (TextView) convertView.findViewById(R.id.tv_count);
            holder.hotIV = (ImageView) convertView.findViewById(R.id.iv_tip_hot);
            holder.newIV = (ImageView) convertView.findViewById(R.id.iv_tip_new);
            holder.downloadIV = (ImageView) convertView.findViewById(R.id.iv_download_icon);
            holder.dividerView = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The divider is hidden under the last row only.
        if (position == this.fontList.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // Both badges are cleared first because recycled rows keep the previous item's visibility.
        // E.g. with type "hot", positions 0 and 1 show the hot badge; from position 2 on, isHot
        // and isNew decide, so one row can show both badges.
        holder.hotIV.setVisibility(View.GONE);
        holder.newIV.setVisibility(View.GONE);
        if ("hot".equals(this.type) && position < 2) {
            holder.hotIV.setVisibility(View.VISIBLE);
        } else if ("new".equals(this.type) && position < 2) {
            holder.newIV.setVisibility(View.VISIBLE);
        } else {
            if (font.isHot()) {
                holder.hotIV.setVisibility(View.VISIBLE);
            }
            if (font.isNew()) {
                holder.newIV.setVisibility(View.VISIBLE);
            }
        }

        holder.nameTV.setText(font.getFontName());
        boolean hasDownload = font.isLocalFont();
        // Downloaded fonts show the downloaded label instead of the download count, and their
        // download icon is hidden.
        if (hasDownload) {
            holder.countTV.setText(R.string.downloaded);
            holder.downloadIV.setVisibility(View.GONE);
        } else {
            holder.countTV.setText(String.valueOf(font.getFontDownloadCount()));
            holder.downloadIV.setVisibility(View.VISIBLE);
        }

        // Resetting to the default typeface first means a recycled row does not start from the
        // typeface of the font it showed before.
        holder.nameTV.setTypeface(Typeface.DEFAULT);
        FontHelper.getInstance().setTypeface(font, holder.nameTV);
        return convertView;
    }

    private static class ViewHolder {
        TextView nameTV;
        TextView countTV;
        ImageView hotIV;
        ImageView newIV;
        ImageView downloadIV;
        View dividerView;
    }

}
