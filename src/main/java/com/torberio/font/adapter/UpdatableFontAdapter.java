/*
 * Binds a list of Font entries to rows of update_list_item, showing each font's name drawn in its
 * own typeface next to its formatted size. Rows are recycled through a ViewHolder stored as the
 * view tag, and the list starts empty until setFontList supplies one.
 */
package com.torberio.font.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.helper.FontHelper;
import com.torberio.font.utils.MemoryStatus;

import java.util.ArrayList;
import java.util.List;

public class UpdatableFontAdapter extends BaseAdapter {

    final private Context ctx;
    private List<Font> fontList = new ArrayList<>();

    public UpdatableFontAdapter(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Keeps the given list by reference and does not notify observers, so the caller calls
     * notifyDataSetChanged to redraw; passing null makes getCount throw.
     */
    public void setFontList(List<Font> fontList) {
        this.fontList = fontList;
    }

    @Override
    public int getCount() {
        return fontList.size();
    }

    @Override
    public Object getItem(int i) {
        return fontList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        Font font=fontList.get(position);
        if (view == null) {
            view = LayoutInflater.from(ctx).inflate(
                    R.layout.update_list_item, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) view.findViewById(R.id.font_name);
            holder.tvSize = (TextView) view.findViewById(R.id.size_local);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String fontName = font.getFontName();
        long fontSize = font.getFontSize();
        // Concatenating with an empty string shows a null name as the text null.
        holder.tv_title.setText(""+fontName);
        try{
            holder.tvSize.setText(MemoryStatus.formatSize(fontSize));
        }catch (Exception e){

        }
        // Runs after the text is set, so the typeface applies to the current name.
        FontHelper.getInstance().setTypeface(font, holder.tv_title);
        return view;
    }

    public static class ViewHolder {
        TextView tv_title,tvSize;
    }
}
