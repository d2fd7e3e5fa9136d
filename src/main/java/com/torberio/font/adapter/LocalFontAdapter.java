/*
 * Lists downloaded fonts, drawing each name in its own typeface and giving each row a delete
 * button. Tapping delete opens a confirmation dialog; on confirm the font's local file is deleted
 * and the row is removed through the inherited removeT, which refreshes the list. The constructor
 * keeps the caller's list reference, so removals also change that list.
 */
package com.torberio.font.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.helper.FontHelper;

import java.io.File;
import java.util.List;

/**
 * downloaded fonts' displaying options
 * 
 */
public class LocalFontAdapter extends ListAdapter<Font> {

    private Context mContext;

    public LocalFontAdapter(Context context, List<Font> list) {
        super(context);
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: child views are looked up once and kept in a ViewHolder stored as the
        // row's tag.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_downloaded, null);
            holder = new ViewHolder();
            holder.targeState = convertView.findViewById(R.id.section);
            holder.content = (TextView) convertView.findViewById(R.id.font_name);
            holder.ll_del = (ImageView) convertView.findViewById(R.id.ll_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The section view is hidden on every row.
        holder.targeState.setVisibility(View.GONE);

        final Font font = mList.get(position);
        holder.content.setText(font.getFontName());
        FontHelper.getInstance().setTypeface(font, holder.content);

        // A new listener is set on each bind so it captures this row's current position and font.
        holder.ll_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteLocalFile(font, position);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        View targeState;

        TextView content;

        ImageView ll_del;
    }

    private void deleteLocalFile(final Font font, final int pos) {
        new AlertDialog.Builder(mContext).setTitle(font.getFontName())
                .setMessage(R.string.confirm_delete).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        List<Font> fonts = mList;
                        // The position is checked again because the list may have shrunk between
                        // showing the dialog and confirming it.
                        if (pos < fonts.size()) {
                            Font font = fonts.get(pos);
                            // The Chinese path wins; the English path is used only when the
                            // Chinese one is null or blank, so at most one file is deleted.
                            String path = font.getZhLocalPath();
                            if (path == null || path.trim().length() == 0) {
                                path = font.getEnLocalPath();
                            }
                            if (path != null && path.trim().length() > 0) {
                                File localfile = new File(path);
                                if (localfile.exists()) {
                                    localfile.delete();
                                }
                            }
                            // The row is removed even when no path was set or the file was already
                            // gone.
                            removeT(pos);
                        }
                    }
                }).show();
    }

    @Override
    public List<Font> getList() {
        return mList;
    }

}
