/*
 * Launch screen: onCreate binds views, starts FontService, fetches a splash image in the
 * background and starts loading and syncing data. It then posts gotoMainRunnable to run after 1000
 * ms. When it runs, jumpinto picks the next screen: MainActivity when offline or ads are ignored,
 * GuideActivity when the stored version code is not 405, otherwise MainActivity through
 * addSplasView. Back and Home are swallowed while the splash is up, and onDestroy cancels the
 * pending jump and nulls the views that late callbacks check.
 */
package com.torberio.font.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torberio.font.R;
import com.torberio.font.ads.AdsController;
import com.torberio.font.config.SplashChannelConfig;
import com.torberio.font.controller.CampaignController;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.Font;
import com.torberio.font.extended.campaign.helper.CampaignBrowseHelper;
import com.torberio.font.helper.DownloadCountHelper;
import com.torberio.font.helper.PackageHelper;
import com.torberio.font.service.FontService;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.utils.NetworkTools;
import com.torberio.font.utils.RootUtils;
import com.torberio.font.utils.SPHelper;
import com.torberio.font.utils.XMSpKey;
import com.torberio.font.views.RatioImageView;
import com.torberio.module.tracker.XMTracker;
import com.zhy.http.okhttp.OkHttpUtils;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    @Bind(R.id.splash_bg)
    ImageView splashBg;
    @Bind(R.id.channel_logo)
    ImageView channelLogo;
    @Bind(R.id.iv_slogan)
    RatioImageView ivLogin;
    @Bind(R.id.layout_adv)
    RelativeLayout layoutAdv;

    /**
     * Kept in a field so onDestroy can remove the same instance that initParams posted.
     */
    private Runnable gotoMainRunnable = new Runnable() {
        @Override
        public void run() {
            jumpinto();
        }
    };

    /**
     * If this image cannot be fetched in time, onPostExecute falls back to R.mipmap.launcher_logo.
     */
    private final static String url = "http://cdn.fontapp.example/newwfs/support/Splash.jpg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_launcher);
        ButterKnife.bind(this);

        //设置统计信息
        PackageHelper.umengConfig();

        XMTracker.updateOnlineConfig(this);

        // Any exception from starting the service is swallowed so the splash flow continues
        // regardless.
        try {
            Intent i = new Intent(SplashActivity.this, FontService.class);
            startService(i);
        } catch (Exception e) {
        }

        // Runs in parallel with the 1000 ms delay; the fetch may finish before or after the jump,
        // or not at all.
        new FetchDataTask().execute(url);

        XMTracker.onEvent(this, "zh_splash_show");
        initParams();
        setChannelLogo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling splashBg makes a late onPostExecute skip its update instead of touching a
        // destroyed view.
        splashBg = null;
        ivLogin = null;
        // Without this, the posted runnable could still call jumpinto and start another activity
        // after this one is gone.
        mExeHandler.removeCallbacks(gotoMainRunnable);
    }


    private void setChannelLogo() {

        int channelLogoIcon = SplashChannelConfig.getSplashChannelLogoIcon();
        // A value of 0 means no channel logo is configured, so the view is left as the layout
        // defines it.
        if (channelLogoIcon != 0 && channelLogo != null) {
            channelLogo.setVisibility(View.VISIBLE);
            channelLogo.setImageResource(channelLogoIcon);
        }
    }


    private void init() {
        RootUtils.checkChangeFontType();
    }

    private void initParams() {
        init();
        loadData();
        sendData();
        // The jump is delayed 1000 ms on mExeHandler, the same handler onDestroy removes it from.
        postDelayExecute(gotoMainRunnable, 1000);
    }

    private void sendData() {
        //Send Download Counts
        DownloadCountHelper.sendDownloadCountIfNeeded();
        //Send Browse Request
        CampaignBrowseHelper.sendBrowseRequestIfNeeded();
    }

    private void loadData() {
        // The blocking sync, disk and network calls run on a plain background thread. The order
        // matters: the update check reads the local font list that initLocalFonts fills just
        // before it.
        new Thread() {
            @Override
            public void run() {
                //sync user info
                DataCenter.get().syscUserInfo();
                //loadLocalFonts
                DataCenter.get().initLocalFonts();
                loadNeedUpdateFont();
                //load Campaign Data
                CampaignController.getInstance().loadDataAsync();
            }

            private void loadNeedUpdateFont() {
                List<Font> localFont = DataCenter.get().getLocalFonts();
                if (localFont != null) {
                    // For local fonts with ids 12 and 34 the list becomes "12,34,", trailing comma
                    // included, and is formatted into UPDATE_FONT_URL.
                    StringBuilder ids = new StringBuilder();
                    for (Font font : localFont) {
                        ids.append(font.getFontId()).append(',');
                    }
                    // The server's entries for these ids: a version other than the installed one
                    // makes the font updatable. Offline, the list stays as it was.
                    try {
                        String reply = OkHttpUtils.get().url(String.format(UrlConstants.UPDATE_FONT_URL, ids)).build().execute().body().string();
                        List<Font> onlineFonts = Font.createList(new JSONObject(reply).optJSONArray("data"));
                        List<Font> needUpdateFonts = new ArrayList<>();
                        for (int i = 0; onlineFonts != null && i < onlineFonts.size(); i++) {
                            Font online = onlineFonts.get(i);
                            // indexOf finds the local font matching the online entry using Font's
                            // equals. Example: local version "3" and online "4" differ, so the
                            // online font is added. A font the server returns that is not
                            // installed gives -1 and is skipped.
                            int index = localFont.indexOf(online);
                            if (index >= 0 && !TextUtils.equals(online.getVersioncode(), localFont.get(index).getVersioncode())) {
                                needUpdateFonts.add(online);
                            }
                        }
                        DataCenter.get().setNeedUpdateFonts(needUpdateFonts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent whether or not the request succeeded, so receivers learn the check has
                    // ended; nothing is sent when the local list is null.
                    Intent needUpdateIntent = new Intent();
                    needUpdateIntent.setAction("downloadUpdateFontFinish");
                    sendBroadcast(needUpdateIntent);
                }
            }
        }.start();
    }

    private synchronized void jumpinto() {
        SPHelper spHelper = SPHelper.getInstance();
        // Defaults to 0 when nothing is stored, so a first launch with a connection goes to
        // GuideActivity.
        int lastVersionCode = spHelper.get(XMSpKey.VERSION_CODE, 0);
        if (!NetworkTools.isNetworkConnected(SplashActivity.this) || AdsController.getInstance().hasIgnoreAds()) {
            this.go2Main();
        } else {

            //enter Splash View
            if (lastVersionCode != 405) {
                startActivity(new Intent(this, GuideActivity.class));
                PackageHelper.removeChannelBySharedPreferences(this);
                finish();
            } else {
                addSplasView();
            }
        }
    }

    private void addSplasView() {
        // Stops MainActivity from being started when this activity is already finishing.
        if (isFinishing()) {
            return;
        }
        go2Main();
    }


    private void go2Main() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back and Home, so the user cannot leave the splash this way.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean showToolBar() {
        return false;
    }


    public class FetchDataTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // With 100 ms connect and read timeouts, a slow network throws a
                // SocketTimeoutException, which is an IOException. That makes the result null and
                // shows the default logo.
                connection.setConnectTimeout(100);
                connection.setReadTimeout(100);
                InputStream is = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // splashBg is null after onDestroy, so a result that arrives late is dropped.
            if (SplashActivity.this.splashBg != null) {
                if (result != null) {
                    SplashActivity.this.splashBg.setImageBitmap(result);
                } else {
                    SplashActivity.this.splashBg.setImageResource(R.mipmap.launcher_logo);
                }
            }
        }
    }
}
