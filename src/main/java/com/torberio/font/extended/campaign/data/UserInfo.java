/*
 * Keeps the current user's nickname in static state, looks up avatar resource ids through
 * CampaignDataCenter, and opens the registration screen for a result. The nickname getter reads
 * memory first and falls back to shared preferences. The setter writes only the platform to
 * preferences.
 */
package com.torberio.font.extended.campaign.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.BaseBean;
import com.torberio.font.extended.campaign.ui.register.RegisterActivity;
import com.torberio.font.utils.SPHelper;

public class UserInfo {

    /**
     * Null until setNickname runs in this process, so after a restart getNickname falls back to
     * the stored preference.
     */
    private static String nickname;

    public static String getNickname() {
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        // Returns null when nothing is stored under the NICKNAME key.
        return SPHelper.getInstance().get(SPHelper.SpKey.NICKNAME, null);
    }

    /**
     * Only the platform is persisted here; the nickname stays in memory.
     */
    public static void setNickname(String nickName, String platform) {
        nickname = nickName;
        SPHelper.getInstance().put(SPHelper.SpKey.PLATFORM, platform);
    }

    public static int getAvatarId(Context context, BaseBean bean) {
        return getAvatarId(context, bean.getNickname());
    }

    public static int getAvatarId(Context context, String nickName) {
        // A null or empty nickname is replaced by the app name, so the avatar lookup always
        // receives a non-empty key.
        if (TextUtils.isEmpty(nickName)) {
            nickName = context.getString(R.string.app_name);
        }
        return CampaignDataCenter.getInstance().getAvatarId(nickName);
    }

    public static void inputNickname(Context context) {
        register(context, true, false);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The result returns
     * to that activity with request code 1004.
     */
    public static void register(Context context, boolean needNickname, boolean needQq) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("need_nickname", needNickname);
        intent.putExtra("need_qq", needQq);
        ((Activity) context).startActivityForResult(intent, 1004);
    }
}
