/*
 * Copies a font's zh file into a fixed folder, named after the font, and returns 2 on success or 3
 * on failure, the codes that QiKuChange's handler reads. It also parses the TTF for its internal
 * name and shows that name in a toast.
 */
package com.torberio.font.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.FileUtils;
import com.torberio.font.utils.TTFParser;

import java.io.File;
import java.io.IOException;

public class QiKuChangeFont {

    public int installQiKuFont(final Context context, final Font font) {
        String realName = font.getFontName();
        try {
            File file = new File(font.getZhLocalPath());
            // A missing zh file gives 3 without touching the folder.
            if (file.exists()) {
                File fi = new File(Constant.QIKU_FONT);
                if (!fi.exists()) {
                    fi.mkdirs();
                }
                // Example: a font named Foo is copied to Foo.ttf inside that folder.
                String toPath = fi + File.separator
                        + realName + ".ttf";
                FileUtils.copyFile(font.getZhLocalPath(), toPath);
                // 解析字体的ttf，取得提示中显示的字体名字
                TTFParser parser = new TTFParser();
                try {
                    parser.parse(font.getZhLocalPath());
                    // An empty parsed name falls back to the font name; a parse failure only skips
                    // the toast and still returns 2.
                    final String ttffontName = (TextUtils.isEmpty(parser.getFontName())) ? realName : parser
                            .getFontName();

                    // This method runs on a worker thread, so the toast is posted to the UI
                    // thread, and only when the context is an Activity that is not finishing.
                    if(context instanceof Activity){
                        Activity activity = (Activity)context;
                        if(!activity.isFinishing()){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context.getApplicationContext(), String.format(context.getString(R.string.qimu_changefont_name_msg),  ttffontName), Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return 2;
            } else {
                return 3;
            }
        } catch (Exception e) {
            // Any other exception, such as a failed copy, gives 3.
            e.printStackTrace();
            return 3;
        }
    }
}
