package com.torberio.font.extended.campaign.ui.produce.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberio.font.extended.campaign.bean.Font;
import com.torberio.font.extended.campaign.ui.produce.listener.OnFontPickListener;
import com.torberio.font.extended.campaign.utils.FontUtils;
import com.torberio.font.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per font, its name drawn in that font when the file can be loaded. A tap reports the
 * font to the listener.
 */
public class RecyclerFontPickerAdapter extends RecyclerView.Adapter<RecyclerFontPickerAdapter.FontHolder> {

    private Context context;
    private List<Font> fonts = new ArrayList<>();
    private OnFontPickListener onFontPickListener;

    public RecyclerFontPickerAdapter(Context context) {
        this.context = context;
    }

    public void setOnFontPickListener(OnFontPickListener onFontPickListener) {
        this.onFontPickListener = onFontPickListener;
    }

    public void setFonts(List<Font> fonts) {
        this.fonts = fonts;
        notifyDataSetChanged();
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        int padding = DisplayUtil.dip2px(context, 12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(18);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FontHolder(textView);
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        final Font font = fonts.get(position);
        TextView textView = (TextView) holder.itemView;
        textView.setText(font.getFontName());
        if (!FontUtils.setFont(font, textView)) {
            textView.setTypeface(null);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFontPickListener != null) {
                    onFontPickListener.onLocalFontPicked(font);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    static class FontHolder extends RecyclerView.ViewHolder {
        FontHolder(View itemView) {
            super(itemView);
        }
    }
}
