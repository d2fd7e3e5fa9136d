/*
 * Adds a font to or removes it from the signed-in user's favourites, and fetches that favourites
 * list over HTTP, reporting through two callback interfaces. Both calls send the uid and signature
 * of AccountInfo's current user. The server replies in JSON, and only an errorCode of 0 counts as
 * success; a missing errorCode reads as -1. toggleCollection does not change the font's collected
 * flag itself.
 */
package com.torberio.font.helper;

import com.torberio.font.data.AccountInfo;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.Font;
import com.torberio.font.data.bean.UserObject;
import com.torberio.font.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class FontCollectionHelper {

    /**
     * Receives true only when the server answered with errorCode 0; local checks, transport errors
     * and bad replies all give false.
     */
    public interface FontCollectCallback {
        void onResult(boolean success);
    }

    /**
     * onQueryStart fires before the request is sent, and then either onQueryFailed or
     * onQuerySuccess follows.
     */
    public interface QueryCollectedFontsCallback {

        void onQueryStart();

        void onQueryFailed();

        void onQuerySuccess(List<Font> fonts);

    }

    public static void toggleCollection(final Font font, final FontCollectCallback fontCollectCallback) {
        // A null font or a signed-out user fails at once, with no request sent.
        if (font == null) {
            if (fontCollectCallback != null) {
                fontCollectCallback.onResult(false);
            }
            return;
        }
        final UserObject userObject = AccountInfo.getUserInfo();
        if (userObject == null) {

            if (fontCollectCallback != null) {
                fontCollectCallback.onResult(false);
            }
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("uid", userObject.getUid());
        params.put("ft_id", String.valueOf(font.getFontId()));
        params.put("signature", userObject.getSignature());
        String url;
        // The font's current flag picks the endpoint: a collected font is removed, any other font
        // is added.
        if (font.isCollected()) {
            url = UrlConstants.getHostAddress() + "/user/favor/remove";
        } else {
            url = UrlConstants.getHostAddress() + "/user/favor/add";
        }


        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                if (fontCollectCallback != null) {
                    fontCollectCallback.onResult(false);
                }

            }

            @Override
            public void onResponse(String response, int id) {
                boolean suc = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Example: a reply with errorCode 3 shows its errorMsg as a debug toast and
                    // reports false. A reply that is not JSON throws, is caught, and also reports
                    // false.
                    int errorCode = jsonObject.optInt("errorCode", -1);
                    if (errorCode == 0) {
                        suc = true;
                    } else {
                        String errorMsg = jsonObject.optString("errorMsg", "debug");
                        ToastUtils.showDebug(errorMsg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (fontCollectCallback != null) {
                    fontCollectCallback.onResult(suc);
                }
            }
        });

    }

    public static void loadCollectedFonts(final QueryCollectedFontsCallback queryCollectedFontsCallback) {
        UserObject userObject = AccountInfo.getUserInfo();
        // With no signed-in user no request is made and no callback is called, not even
        // onQueryStart.
        if (userObject != null) {
            OkHttpUtils.post().url(UrlConstants.getHostAddress() + "/user/favor/view").addParams("uid", userObject.getUid()).addParams("signature", userObject.getSignature()).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (queryCollectedFontsCallback != null) {
                        queryCollectedFontsCallback.onQueryFailed();
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    // A non-zero errorCode or a parse failure reaches onQueryFailed, as do
                    // transport errors.
                    List<Font> result = null;
                    boolean suc = false;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errorCode = jsonObject.optInt("errorCode", -1);
                        if (errorCode == 0) {
                            // The loop skips a null or empty list, and whatever createList
                            // returned is passed on to onQuerySuccess.
                            result = Font.createList(jsonObject.optJSONArray("data"));
                            if (result != null && !result.isEmpty()) {
                                for (Font font : result) {
                                    // Every returned font is marked collected, because it came
                                    // from the favourites list.
                                    font.setIsCollected(true);
                                }
                            }
                            suc = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (queryCollectedFontsCallback != null) {
                        if (suc) {
                            queryCollectedFontsCallback.onQuerySuccess(result);
                        } else {
                            queryCollectedFontsCallback.onQueryFailed();
                        }
                    }
                }

                // The HTTP library calls this before sending the request, which is where the
                // caller is told the query has started.
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    if (queryCollectedFontsCallback != null) {
                        queryCollectedFontsCallback.onQueryStart();
                    }
                }
            });
        }
    }
}
