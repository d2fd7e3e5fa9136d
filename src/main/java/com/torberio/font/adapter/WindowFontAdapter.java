/*
 * Lists fonts as rows of activity_window_item, each showing the font name drawn from the font's
 * local file, and opens FontPreviewActivity for the tapped font. getView reuses row views through
 * a ViewHolder kept in the view tag, fills in the name, applies the typeface via the private
 * setTypeface, and attaches fresh click listeners to both the row's use-font area and its icon.
 * Both listeners build the same intent and record the same statistics event.
 */
package com.torberio.font.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.ui.activity.FontPreviewActivity;
import com.torberio.font.utils.CustomStatUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class WindowFontAdapter extends BaseAdapter {
    private Context context;
    private List<Font> list;

    public WindowFontAdapter( Context context,
                           List<Font> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so getView is never asked for one.
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    final static class ViewHolder {
        ImageView iv_window_font_icon;
        TextView tv_window_font_name;
        LinearLayout ll_window_use_font;
    }

    @Override
    public View getView(final int index, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means there is nothing to recycle, so the row layout is inflated and its
        // holder built once here.
        if(view==null){
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.activity_window_item, null);
            holder.ll_window_use_font = (LinearLayout)view.findViewById(R.id.ll_window_use_font);
            holder.tv_window_font_name = (TextView)view.findViewById(R.id.tv_window_font_name);
            holder.iv_window_font_icon = (ImageView)view.findViewById(R.id.iv_window_font_icon);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        holder.tv_window_font_name.setText(list.get(index).getFontName());
        // setTypeface falls back to the default typeface when neither local font file
        // exists.
        setTypeface(list.get(index),holder.tv_window_font_name);

        // Listeners are set on every bind, replacing those from the row's earlier position, so a
        // recycled row opens the font at its current index.
        holder.ll_window_use_font.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View view) {
                                                             // Reads the list at click time, so the tap does
                                                             // nothing if the list was emptied or the entry
                                                             // cleared after binding.
                                                             if (list == null || list.isEmpty() || list.get(index) == null)
                                                                 return;
                                                             Intent intent = new Intent();
                                                             // pos carries the row index captured when the row
                                                             // was bound.
                                                             intent.putExtra("pos", index);
                                                             intent.putExtra("type", 1);
                                                             // The cast needs Font to implement Serializable;
                                                             // otherwise it throws ClassCastException before the
                                                             // activity starts.
                                                             intent.putExtra("font", (Serializable) list.get(index));

                                                             // The statistics event is recorded before the
                                                             // activity is launched, with category other and the
                                                             // font name as its label.
                                                             CustomStatUtils.statisticsFont(context, "other", "点击", list.get(index).getFontName());
                                                             intent.putExtra("source", "other");
                                                             intent.setClass(context, FontPreviewActivity.class);
                                                             context.startActivity(intent);

                                                         }

                                                     }
        );
        // The icon opens the same preview with identical extras as the use-font area.
        holder.iv_window_font_icon.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View view) {
                                                              if (list == null || list.isEmpty() || list.get(index) == null)
                                                                  return;
                                                              Intent intent = new Intent();
                                                              intent.putExtra("pos", index);
                                                              intent.putExtra("type", 1);
                                                              intent.putExtra("font", (Serializable) list.get(index));


                                                              CustomStatUtils.statisticsFont(context, "other", "点击", list.get(index).getFontName());
                                                              intent.putExtra("source", "other");
                                                              intent.setClass(context, FontPreviewActivity.class);
                                                              context.startActivity(intent);

                                                          }

                                                      }
        );

        return view;
    }

    /**
     * Prefers the file at the zh path, then the en path; a file that exists but fails to load
     * leaves Typeface.DEFAULT. The name text is rewritten only when a file loads.
     */
    private void setTypeface(Font font, TextView textView) {
        File zhFile = new File(font.getZhLocalPath());
        File enFile = new File(font.getEnLocalPath());
        if (zhFile.exists()) {
            try {
                textView.setTypeface(Typeface
                        .createFromFile(font.getZhLocalPath()));
                textView.setText(font.getFontName());
            } catch (Exception e) {
                textView.setTypeface(Typeface.DEFAULT);
            }
        } else if (enFile.exists()) {
            try {
                textView.setTypeface(Typeface
                        .createFromFile(font.getEnLocalPath()));
                textView.setText(font.getFontName());
            } catch (Exception e) {
                textView.setTypeface(Typeface.DEFAULT);
            }
        } else {
            textView.setTypeface(Typeface.DEFAULT);
        }
    }
}
