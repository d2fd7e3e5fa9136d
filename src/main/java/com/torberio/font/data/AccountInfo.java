/*
 * Keeps the signed-in user as a UserObject row in the local database and derives login state and
 * profile fields from it. A user counts as logged in when at least one such row exists. Every
 * getter reads the first non-null row through getUserInfo and falls back to null, 0 or a saved
 * preference when there is none. loginOut removes the rows, clears bind state and deletes plain
 * files in the app's files directory, while register opens the login screen and expects a result
 * under REQUEST_NICKNAME.
 */
package com.torberio.font.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torberio.font.data.bean.UserObject;
import com.torberio.font.extended.campaign.bean.BaseBean;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.proxy.DBProxy;
import com.torberio.font.socrial.BindHelper;
import com.torberio.font.ui.activity.LoginActivity;
import com.torberio.font.utils.SPHelper;

import java.io.File;
import java.util.ArrayList;

public class AccountInfo {

    /**
     * Request code that register attaches to the login screen; the calling activity's
     * onActivityResult matches on it.
     */
    public static final int REQUEST_NICKNAME  = 1004;
    public static final String NICKNAME_RESULTCODE = "bind_nickname";
    public static final String ACCOUNT_IS_SIGN = "check_user_has_sign";
    /**
     * Intent extra key that carries the boolean passed to register.
     */
    public static final String NEEDACTIVITYRESULT = "need_ActivityResult";

    public static  boolean isLogin() {
        long count = DBProxy.getLiteOrm().queryCount(UserObject.class);
        return count > 0;

    }

    /**
     * For campaign and vote beans, compares the bean's device id with this device's id, ignoring
     * case; any other type, including null, counts as the current user's and returns true.
     */
    public static boolean isMe(BaseBean v) {
        if (v instanceof CampaignBean) {
            return DataCenter.get().getAppInfo().getDeviceId().equalsIgnoreCase(v.getDeviceId());
        } else if (v instanceof VoteBean) {
            return DataCenter.get().getAppInfo().getDeviceId().equalsIgnoreCase(v.getDeviceId());
        }
        return true;
    }

    public static  UserObject getUserInfo() {
        // Returns the first non-null row; when the query yields null instead of a list, all user
        // rows are deleted and null is returned.
        ArrayList<UserObject> userInfoList = DBProxy.getLiteOrm().query(UserObject.class);
        if (userInfoList != null) {
            for (UserObject u : userInfoList) {
                if (u != null) {
                    return u;
                }
            }
        } else {
            DBProxy.deleteAll(UserObject.class);
        }
        return null;
    }

    public static  String getUserId() {
        UserObject userInfo = getUserInfo();
        if (userInfo == null) {
            return null;
        }
        return userInfo.getUid();
    }

    public static  String getSignature() {
        UserObject userInfo = getUserInfo();
        if (userInfo == null) {
            return null;
        }
        return userInfo.getSignature();
    }


    public static  boolean updateInfo(UserObject userObject) {
        long success = DBProxy.getLiteOrm().save(userObject);
        if (success > 0) {
            return true;
        }
        return false;
    }

    public static  String getHeadUrl() {
        UserObject userInfo = getUserInfo();
        if (userInfo == null) {
            return null;
        }
        return userInfo.getFigure_url();
    }

    public static  String getUserNick() {
        UserObject userInfo = getUserInfo();
        if (userInfo == null) {
            // With no stored user, the nickname comes from shared preferences and may still be
            // null.
            return SPHelper.getInstance().get(SPHelper.SpKey.NICKNAME, null);
        }
        return userInfo.getNickname();
    }

    public static  int getScores() {
        UserObject userInfo = getUserInfo();
        if (userInfo == null) {
            return 0;
        }
        return userInfo.getScores();
    }

    /**
     * Deleting the user rows makes isLogin false; only regular files directly in the files
     * directory are deleted, while subdirectories and their contents stay.
     */
    public static  void loginOut(Context context) {
        DBProxy.deleteAll(UserObject.class);
        BindHelper.clearAllStatus();
        File codeDir = context.getFilesDir();
        for (String s : codeDir.list()) {
            File file = new File(codeDir, s);
            if (file.exists() && !file.isDirectory()) {
                file.delete();
            }
        }
    }


    /**
     * The context must be an Activity, because the cast throws ClassCastException otherwise; the
     * result comes back to that activity under REQUEST_NICKNAME.
     */
    public static void register(Context context, boolean needActivityResult) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(NEEDACTIVITYRESULT, needActivityResult);
        ((Activity) context).startActivityForResult(intent, REQUEST_NICKNAME);
    }

}
