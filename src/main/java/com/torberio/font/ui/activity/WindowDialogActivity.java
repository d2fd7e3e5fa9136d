/*
 * Shows a font list inside a dialog over an otherwise empty activity, and ties their lifetimes
 * together, since dismissing the dialog finishes the activity. onCreate builds and shows the
 * dialog first, then loads local fonts on a background thread and hands the list to a handler,
 * which fills the list view once the data arrives. Tapping a font opens FontPreviewActivity with
 * that font, and tapping the add row opens MainActivity. The localFonts field is written by the
 * loader thread and read by onItemClick for the tapped row.
 */
package com.torberio.font.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torberio.font.R;
import com.torberio.font.adapter.WindowFontAdapter;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.DisplayUtil;

import java.util.List;

public class WindowDialogActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private WindowFontAdapter adapter;
    private ListView lv_fonts;
    private List<Font> localFonts;
    private Dialog dialog;


    /**
     * Created during construction on the main thread with no explicit Looper, so handleMessage
     * runs on that thread and may touch lv_fonts; a null or empty list leaves the list view
     * without an adapter.
     */
    private Handler hanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<Font> fonts = (List<Font>) msg.obj;
            if (fonts != null && fonts.size() != 0) {
                adapter = new WindowFontAdapter(WindowDialogActivity.this, fonts);
                lv_fonts.setAdapter(adapter);
            }
        }

    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_window_dialog);
        initFontListDialog();

        // Loading runs off the main thread; the result travels as msg.obj, and the list view is
        // only touched from the handler.
        new Thread() {
            @Override
            public void run() {
                localFonts = DataCenter.get().loadLocalFonts();
                Message msg = hanlder.obtainMessage();
                msg.obj = localFonts;
                hanlder.sendMessage(msg);
            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The dismiss listener is cleared first, so dismissing here does not call finish() on an
        // activity that is already being destroyed.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is built from the same list the loader stored in localFonts, so position
        // indexes both; the null and empty checks skip taps when nothing was loaded.
        if (localFonts == null || localFonts.isEmpty() || localFonts.get(position) == null) {
            return;
        }
        Intent i = new Intent();
        i.putExtra("pos", position);
        // Every tap from this list sends type 1 and source "other"; pos is the tapped row, e.g.
        // tapping the third row sends pos 2.
        i.putExtra("type", 1);
        i.putExtra("font", localFonts.get(position));
        CustomStatUtils.statisticsFont(this,"other","点击",localFonts.get(position).getFontName());
        i.putExtra("source", "other");
        i.setClass(this, FontPreviewActivity.class);
        startActivity(i);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add:
                startActivity(new Intent(this, MainActivity.class).putExtra("flag", "ease_font"));
                break;
        }
    }

    /**
     * font lists dialog
     */
    private void initFontListDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_font_list_dialog, null);
        lv_fonts = (ListView) inflate.findViewById(R.id.lv_fonts);
        lv_fonts.setOnItemClickListener(this);
        inflate.findViewById(R.id.rl_add).setOnClickListener(this);
        dialog = new Dialog(this, R.style.FontDialog_background);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Width wraps the content, while height is fixed at 335dp, converted to pixels for the
        // current screen density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                DisplayUtil.dip2px(this, 335.0F));
        dialog.setContentView(inflate, layoutParams);
        // Whenever the dialog is dismissed the activity finishes, so the dialog and the activity
        // close together.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
