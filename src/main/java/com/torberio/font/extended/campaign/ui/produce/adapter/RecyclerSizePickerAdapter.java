/*
 * Feeds a RecyclerView with a fixed list of text sizes. onCreateViewHolder builds a plain padded
 * TextView for each row. onBindViewHolder sets that row's size, sample text and typeface, and
 * wires a click that reports the row's size. setLocalFont stores the font that every later bind
 * reads and then forces a full rebind.
 */
package com.torberio.font.extended.campaign.ui.produce.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.Font;
import com.torberio.font.extended.campaign.ui.produce.listener.OnSizePickListener;
import com.torberio.font.extended.campaign.utils.FontUtils;
import com.torberio.font.utils.DisplayUtil;

/**
 * One row per text size (sp), each showing a sample drawn at that size in the picked local font.
 * A tap reports the size to the listener.
 */
public class RecyclerSizePickerAdapter extends RecyclerView.Adapter<RecyclerSizePickerAdapter.SizeHolder> {

    /**
     * Sizes in sp, in the order the rows appear. getItemCount returns this array's length, so
     * adding a value adds a row.
     */
    private static final int[] SIZES = {12, 14, 16, 18, 20, 24, 28, 32};

    private Context context;
    private Font localFont;
    private OnSizePickListener onSizePickListener;

    public RecyclerSizePickerAdapter(Context context) {
        this.context = context;
    }

    public void setOnSizePickListener(OnSizePickListener onSizePickListener) {
        this.onSizePickListener = onSizePickListener;
    }

    /**
     * The samples are redrawn in this font; a font without a usable file keeps the default one.
     */
    public void setLocalFont(Font localFont) {
        this.localFont = localFont;
        // Every row must be rebound because each bound TextView keeps the typeface it was given at
        // its last bind.
        notifyDataSetChanged();
    }

    @Override
    public SizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is built in code rather than inflated. DisplayUtil turns the 12 dp padding into
        // pixels for this screen's density.
        TextView textView = new TextView(context);
        int padding = DisplayUtil.dip2px(context, 12);
        textView.setPadding(padding, padding, padding, padding);
        // RecyclerView.LayoutParams are used because the RecyclerView attaches the view, and full
        // width makes the whole row the click target.
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SizeHolder(textView);
    }

    @Override
    public void onBindViewHolder(SizeHolder holder, int position) {
        final int size = SIZES[position];
        TextView textView = (TextView) holder.itemView;
        // COMPLEX_UNIT_SP makes the text follow the user's font-scale setting, so 20 means 20 sp,
        // not 20 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        textView.setText(context.getString(R.string.campaign_produce_size_sample, size));
        // Holders are recycled, so when FontUtils.setFont returns false the typeface is reset
        // explicitly. Otherwise a reused TextView could keep the font from an earlier bind.
        if (!FontUtils.setFont(localFont, textView)) {
            textView.setTypeface(null);
        }
        // Each bind installs a new click listener, replacing the one from the holder's previous
        // position. size is final, so the click reports this row's value. onSizePickListener is
        // read at click time, so a listener set after binding still takes effect.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSizePickListener != null) {
                    onSizePickListener.onSizePicked(size);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return SIZES.length;
    }

    static class SizeHolder extends RecyclerView.ViewHolder {
        SizeHolder(View itemView) {
            super(itemView);
        }
    }
}
