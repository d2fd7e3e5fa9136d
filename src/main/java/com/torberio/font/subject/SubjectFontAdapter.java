/*
 * Draws each SubjectFont as a row with the font name, banner, description, a collect icon and a
 * download button. The list comes from setData and is the activity's own list, which the activity
 * refills and then notifies. getView binds a row through a cached ViewHolder and attaches a click
 * listener for that row's font. The collect icon toggles collection through FontCollectionHelper,
 * flips the font's flag and stores it in default preferences under the font id. The download
 * button opens FontPreviewActivity. updateCollect and updateDownload map the font's flags to icon,
 * text, color and clickability.
 */
package com.torberio.font.subject;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.helper.FontCollectionHelper;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.ui.activity.FontPreviewActivity;
import com.torberio.font.views.RatioImageView;
import com.torberio.module.tracker.XMTracker;

import java.util.List;

public class SubjectFontAdapter extends BaseAdapter {
    private Context context;
    /**
     * Not copied: SubjectActivity changes it in place, and changes show after
     * notifyDataSetChanged.
     */
    private List<SubjectFont> subjectFonts;

    public SubjectFontAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SubjectFont> subjectFonts) {
        this.subjectFonts = subjectFonts;
    }

    @Override
    public int getCount() {
        // Counts as zero rows until setData supplies a list.
        return subjectFonts == null ? 0 : subjectFonts.size();
    }

    @Override
    public Object getItem(int position) {
        return subjectFonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Child views are looked up once per inflated row and cached in the tag, so recycled
            // rows skip findViewById.
            convertView = View.inflate(context, R.layout.list_subject, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.tv_font_name);
            viewHolder.bannerIV = (RatioImageView) convertView.findViewById(R.id.iv_font_banner);
            viewHolder.collectIV = (ImageView) convertView.findViewById(R.id.iv_font_collect);
            viewHolder.downloadTV = (TextView) convertView.findViewById(R.id.tv_font_download);
            viewHolder.descTV = (TextView) convertView.findViewById(R.id.tv_font_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SubjectFont subjectFont = subjectFonts.get(position);
        final Font font = subjectFonts.get(position).getFont();

        // The ratio is reset on every bind because a recycled view may still carry the previous
        // row's ratio. Without this reset, a row with no size would keep another row's shape.
        viewHolder.bannerIV.setRatio(1.9104477F);
        // For example, 600x300 gives 2.0 and is applied, while a width or height of 0 keeps the
        // reset ratio.
        if (!(subjectFont.getBannerWidth() == 0 || subjectFont.getBannerHeight() == 0)) {
            float ratio = subjectFont.getBannerWidth() * 1.0f / subjectFont.getBannerHeight();
            // only override the view's default banner ratio when it differs
            if (Float.compare(ratio, 1.9104477F) != 0) {
                viewHolder.bannerIV.setRatio(ratio);
            }
        }
        ImageLoaderHelper.loadImage(viewHolder.bannerIV, subjectFont.getFontBanner(), context);

        viewHolder.nameTV.setText(subjectFont.getFont().getFontName());
        viewHolder.descTV.setText(subjectFont.getFontDesc());
        updateCollect(viewHolder.collectIV, font);
        updateDownload(viewHolder.downloadTV, font);

        final ViewHolder finalViewHolder = viewHolder;
        // A new listener is made on each bind so that it holds this row's font; a recycled view
        // gets a fresh one and never acts on an earlier row's font.
        View.OnClickListener clickLsn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_font_collect:
                        // Both branches call toggleCollection and then set the local flag to the
                        // opposite of its prior state, and the icon is redrawn from that flag.
                        if (font.isCollected()) {
                            XMTracker.onEvent(context, "ch_font_subject_uncollect",
                                    font.getFontName());
                            FontCollectionHelper.toggleCollection(font, null);
                            font.setIsCollected(false);
                        } else {
                            XMTracker.onEvent(context, "ch_font_subject_collect",
                                    font.getFontName());
                            FontCollectionHelper.toggleCollection(font, null);
                            font.setIsCollected(true);
                        }
                        // kept where the preview screen keeps it: default preferences, key fontId
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(String.valueOf(font.getFontId()), font.isCollected()).apply();
                        updateCollect(finalViewHolder.collectIV, font);
                        break;
                    case R.id.tv_font_download:
                        XMTracker.onEvent(context, "ch_font_subject_download",
                                font.getFontName());
                        // Same extras as SubjectActivity's row click, plus download_start set to
                        // true.
                        Intent intent = new Intent(context, FontPreviewActivity.class);
                        intent.putExtra("source", "subject");
                        intent.putExtra("font", font);
                        intent.putExtra("download_start", true);
                        context.startActivity(intent);
                        break;
                }
            }
        };
        viewHolder.collectIV.setOnClickListener(clickLsn);
        viewHolder.downloadTV.setOnClickListener(clickLsn);
        // setOnClickListener makes a view clickable, so the clickability chosen in updateDownload
        // is set again here, after the listener, which keeps downloaded fonts unclickable.
        viewHolder.downloadTV.setClickable(!font.isLocalFont());

        return convertView;
    }

    /**
     * Picks the filled or empty collect icon from the font's collected flag; null arguments are
     * ignored.
     */
    private void updateCollect(ImageView collectIV, Font font) {
        if (collectIV == null || font == null) {
            return;
        }

        if (font.isCollected()) {
            collectIV.setImageResource(R.drawable.subject_collected);
        } else {
            collectIV.setImageResource(R.drawable.subject_collect);
        }
    }

    /**
     * A downloaded font shows the dowload_title string with the downloaded icon and color and is
     * not clickable. Any other font shows its download count, for example "1520", and is
     * clickable.
     */
    private void updateDownload(TextView downloadTV, Font font) {
        if (downloadTV == null || font == null) {
            return;
        }
        String text;
        int icon;
        int color;
        if (font.isLocalFont()) {
            text = context.getString(R.string.dowload_title);
            icon = R.drawable.subject_downloaded;
            color = context.getResources().getColor(R.color.subject_downloaded_color);
            downloadTV.setClickable(false);
        } else {
            text = String.valueOf(font.getFontDownloadCount());
            icon = R.drawable.subject_download;
            color = context.getResources().getColor(R.color.subject_download_color);
            downloadTV.setClickable(true);
        }

        downloadTV.setText(text);
        // Only the left drawable is set; the other three sides are cleared.
        downloadTV.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        downloadTV.setTextColor(color);
    }

    private static class ViewHolder {
        TextView nameTV;
        RatioImageView bannerIV;
        ImageView collectIV;
        TextView downloadTV;
        TextView descTV;
    }
}
