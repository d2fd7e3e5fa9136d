/*
 * Process-wide singleton that links the app to an optional campaign module. The first
 * getInstance(Application) call checks whether the CampaignDataIn class is present. If it is, it
 * gives CampaignDataCenter an adapter that maps local fonts into the module's font type and opens
 * the app's main and web-view screens on the module's behalf. The other methods forward to that
 * center only when the check passed, and otherwise return false or do nothing.
 */
package com.torberio.font.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.torberio.font.ads.AdsController;
import com.torberio.font.data.CampaignDataIn;
import com.torberio.font.data.DataCenter;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.bean.Font;
import com.torberio.font.extended.campaign.data.CampaignDataCenter;
import com.torberio.font.ui.activity.MainActivity;
import com.torberio.font.ui.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class CampaignController {

    private static CampaignController instance;
    private boolean enable = false;
    private CampaignDataCenter center = null;

    /**
     * Must run once before the no-argument overload is used; later calls ignore their argument and
     * return the first instance.
     */
    public synchronized static CampaignController getInstance(Application application) {
        if (instance == null) {
            instance = new CampaignController();
            instance.init(application);
        }
        return instance;
    }

    /**
     * Throws instead of creating an instance, because init needs an Application.
     */
    public synchronized static CampaignController getInstance() {
        if (instance == null) {
            throw new RuntimeException("You need call getInstance(Application app) first.");
        }
        return instance;
    }

    private void init(Application application) {
        // enable is decided once, here; center stays null whenever enable is false, which is why
        // every method below tests enable before touching center.
        enable = AdsController.checkClassExists("com.torberio.font.data.CampaignDataIn");
        if (enable) {
            center = CampaignDataCenter.getInstance(application, new CampaignDataIn() {
                @Override
                public List<com.torberio.font.extended.campaign.bean.Font> getLocalFonts() {
                    List<com.torberio.font.extended.campaign.bean.Font> localFonts = new ArrayList<>();
                    List<com.torberio.font.data.bean.Font> lgs = DataCenter.get().getLocalFonts();
                    if (null == lgs) return localFonts;
                    for (com.torberio.font.data.bean.Font font : lgs) {
                        if (null == font) continue;
                        // Carries over only the id, number, name, Chinese local path and type;
                        // null entries are skipped, and a null list yields an empty one.
                        localFonts.add(new com.torberio.font.extended.campaign.bean.Font(font.getFontId(), font.getFontIdNo(), font.getFontName(), font.getZhLocalPath(), font.getFontType()));
                    }
                    return localFonts;
                }

                @Override
                public void toMoreFont(Activity activity, CampaignTopic topic) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    // Tells MainActivity it was opened for a campaign topic; putting the topic in
                    // the Intent requires it to be Parcelable or Serializable.
                    intent.putExtra("campaign_produce_mode", true);
                    intent.putExtra("extra_campaign_topic", topic);
                    activity.startActivity(intent);
                }

                @Override
                public void toWebView(Activity activity, String url, String title) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    // WebViewActivity receives the target under the "url" and "title" keys.
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    activity.startActivity(intent);
                }
            });
        }
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean hasUnReadCampaignMessages() {
        if (enable) {
            return center.hasUnReadCampaignMessages();
        }
        return false;
    }

    public void loadDataAsync() {
        if (enable) {
            center.loadDataAsync();
        }
    }
}
