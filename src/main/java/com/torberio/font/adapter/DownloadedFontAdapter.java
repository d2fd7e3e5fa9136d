/*
 * Lists fonts already on the device and lets the user delete one. getView binds each Font to a
 * recycled row through a ViewHolder. It shows a section header only above the first row and a
 * divider under every row except the last, and it applies the font's typeface from the
 * soft-reference cache or through FontHelper. Tapping a row's delete icon runs delFont, which asks
 * for confirmation, deletes the font's files, removes the font from the shared DataCenter lists
 * and from this adapter's list, and sends broadcasts so that other screens can reload.
 */
package com.torberio.font.adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.bean.Font;
import com.torberio.font.helper.BroadcastHelper;
import com.torberio.font.helper.FontHelper;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.ToastUtils;
import com.torberio.module.tracker.XMTracker;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class DownloadedFontAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Font> mListData;
    /**
     * Typeface cache keyed by a font's Chinese local path (getZhLocalPath) and read by
     * setTypeface; soft references let the system reclaim entries when memory is short.
     */
    HashMap<String, SoftReference<Typeface>> map = new HashMap<>();
    /**
     * When true, the row at position 1 shows the last_font string instead of its font name.
     */
    private boolean isAddLastFont;
    Context ctx;

    public void setIsAddLastFont(boolean isAddLastFont) {
        this.isAddLastFont = isAddLastFont;
    }

    public DownloadedFontAdapter(Context context, List<Font> data) {
        // The caller's list is kept by reference, so removals made in delFont also change that
        // list.
        this.mListData = data;
        this.mInflater = LayoutInflater.from(context);
        ctx = context;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.listitem_downloaded, null);
            viewHolder = new ViewHolder();
            viewHolder.content = (TextView) convertView.findViewById(R.id.font_name);
            viewHolder.ll_del = (ImageView) convertView.findViewById(R.id.ll_del);
            viewHolder.deliver = convertView.findViewById(R.id.tv_deliver);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so the divider is made visible again before it is hidden on the last
        // row; e.g. with 4 fonts, only position 3 has no divider.
        viewHolder.deliver.setVisibility(View.VISIBLE);
        if (position == mListData.size() - 1) {
            viewHolder.deliver.setVisibility(View.GONE);
        }

        Font item = this.mListData.get(position);
        if (isAddLastFont && position == 1) {
            viewHolder.content.setText(ctx.getString(R.string.last_font));
        } else {
            viewHolder.content.setText(item.getFontName());
        }

        setTypeface(item, viewHolder.content);

        // The listener keeps the position from bind time; delFont checks it against the current
        // list size because the list can shrink before the tap.
        viewHolder.ll_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                delFont(position);
            }
        });
        LinearLayout view = (LinearLayout) convertView.findViewById(R.id.section);
        // The section header appears only above the first row.
        if (position == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView content;
        ImageView ll_del;
        View deliver;
    }

    /**
     * Uses the cached Typeface when the map has an entry for the Chinese local path, and otherwise
     * passes the font and view to FontHelper; it returns false in every case.
     */
    protected boolean setTypeface(final Font font, final TextView tv) {
        String path = font.getZhLocalPath();
        if (map.containsKey(path) && map.get(path) != null) {
            tv.setTypeface(map.get(path).get());
        } else {
            FontHelper.getInstance().setTypeface(font, tv);
        }
        return false;
    }

    private void delFont(final int position) {
        XMTracker.onEvent(ctx, "zh_manage_downloaded_long_click");
        // A position kept from before an earlier deletion can be past the end; such a tap records
        // the tracker event but opens no dialog.
        if (position >= mListData.size()) {
            return;
        }
        final Font font = mListData.get(position);

        new AlertDialog.Builder(ctx).setTitle(font.getFontName())
                .setMessage(ctx.getString(R.string.tip_delete))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        XMTracker.onEvent(ctx, "zh_manage_downloaded_delete_cancel_click");
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                XMTracker.onEvent(ctx, "zh_manage_downloaded_delete_sure_click");

                // Files to delete are the main local file; a .meta file in FOLDER_FONT named by
                // the MD5 of the backup URL, or of the download URL when there is no backup URL;
                // and the English and Chinese local files. Null paths are skipped and missing
                // files are ignored.
                String[] path = {font.getFontLocalPath(),
                        font.getBackUpUrl() != null ? Constant.FOLDER_FONT
                                + MD5Generate.getMD5Pass(font.getBackUpUrl())
                                + ".meta" : Constant.FOLDER_FONT
                                + MD5Generate.getMD5Pass(font.getDownloadUr())
                                + ".meta", font.getEnLocalPath(),
                        font.getZhLocalPath()};

                for (String p : path) {
                    if (p == null) {
                        continue;
                    }

                    File file = new File(p);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                List<Font> list = DataCenter.get().getLocalFonts();
                // The load-finished broadcast is sent only when the font was actually in
                // DataCenter's local list.
                if (null != list && list.contains(font)) {
                    DataCenter.get().getLocalFonts().remove(font);
                    BroadcastHelper.sendBroadcast(ctx, "loadLocalFontFinish");
                }
                // Removing the font and then notifying rebinds every row, so each click listener
                // gets its new position.
                mListData.remove(font);
                notifyDataSetChanged();
                if (null != DataCenter.get().getNeedUpdateFonts()
                        && DataCenter.get().getNeedUpdateFonts().contains(font)) {// 该字体属于待更新的字体
                    DataCenter.get().getNeedUpdateFonts().remove(font);
                }

                NotificationManager mManager = (NotificationManager) ctx
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Font notifications use the font id as the notification id, so this clears any
                // notification still shown for this font.
                mManager.cancel(font.getFontId());

                Intent itent = new Intent();
                itent.setAction("deleteFontFinish");
                ctx.sendBroadcast(itent);
                ToastUtils.showAlert(ctx.getString(R.string.delete_success));
            }
        }).show();
    }
}
