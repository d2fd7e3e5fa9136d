/*
 * Opened from a push notification, this screen reads the font id carried under
 * NotificationBuilder.MESSAGE_ID. It then starts either the font preview, with that id and source
 * "push", or the main screen. It finishes itself in both cases.
 */
package com.torberio.font.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.torberio.font.R;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.NotificationBuilder;

public class FontPushActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_push);
        jumpActivity();
    }

    private void jumpActivity() {
        Intent intent = new Intent();
        // The message id is the pushed font's fontIdNo. Without one, a toast is shown and the main
        // screen opens instead of the preview.
        String fontIdNo = getIntent().getStringExtra(NotificationBuilder.MESSAGE_ID);
        if (TextUtils.isEmpty(fontIdNo)) {
            Toast.makeText(this, getResources().getString(R.string.get_data_faild), Toast.LENGTH_SHORT).show();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Counted as a push click only when an id is present.
        CustomStatUtils.statisticsFont(this, "push", "点击", fontIdNo);
        intent.putExtra("fontIdNo", fontIdNo);
        intent.putExtra("source", "push");
        intent.setClass(this, FontPreviewActivity.class);
        startActivity(intent);
        // Finishing here means back from the preview skips this blank screen.
        finish();
    }
}
