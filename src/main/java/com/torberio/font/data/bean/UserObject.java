/*
 * Holds a user profile that LiteOrm stores in the userinfo table and that is built from a server
 * reply. parse(String) checks the reply's errorCode and, on success, hands its data object to the
 * private parse(JSONObject), which copies the profile keys into a new instance.
 */
package com.torberio.font.data.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.torberio.font.utils.ToastUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Table("userinfo")
public class UserObject implements Serializable {
    /**
     * Stored in column _id as the primary key; BY_MYSELF means the key value comes from the
     * object, here the uid from the server, not from the database.
     */
    @Column("_id")
    @PrimaryKey(AssignType.BY_MYSELF)
    private String uid;//user id
    /**
     * Must not be null when saved; parse uses optString, which gives an empty string instead of
     * null for a missing nickName.
     */
    @NotNull
    private String nickname;
    /**
     * The database default only applies to stored rows; parse never sets this field, so a freshly
     * parsed object holds null here.
     */
    @Default("false")
    private Boolean hasSign;
    private String gender;
    private String figure_url;//头像url
    private String telphone;//电话
    @Default("0")
    private int scores;//用户积分
    private String signature;
    private String description;
    private String content;
    private int user_type;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Boolean getHasSign() {
        return hasSign;
    }

    public void setHasSign(Boolean hasSign) {
        this.hasSign = hasSign;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFigure_url() {
        return figure_url;
    }

    public void setFigure_url(String figure_url) {
        this.figure_url = figure_url;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public int getScores() {
        return scores;
    }

    public void setScores(int scores) {
        this.scores = scores;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public static UserObject parse(String content) {
        try {
            JSONObject object = new JSONObject(content);
            // A missing errorCode defaults to -200, so only an explicit 0 counts as success; any
            // other value shows errorMsg, or "Failed", as an alert and returns null.
            if (object.optInt("errorCode", -200) == 0) {
                // If data is absent or not an object, getJSONObject throws and the catch below
                // returns null.
                return parse((object.getJSONObject("data")));
            }
            ToastUtils.showAlert(object.optString("errorMsg", "Failed"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static UserObject parse(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        UserObject uo = new UserObject();
        // telphone, description and hasSign are not read from the reply and stay unset.
        uo.uid = jsonObject.optString("uid");
        uo.nickname = jsonObject.optString("nickName");
        uo.figure_url = jsonObject.optString("figureUrl");
        uo.scores = jsonObject.optInt("scores");
        // userType falls back to -1 when missing, while scores falls back to 0.
        uo.user_type = jsonObject.optInt("userType", -1);
        uo.gender = jsonObject.optString("gender");
        uo.signature = jsonObject.optString("signature");
        uo.content = jsonObject.optString("content");
        return uo;
    }

    @Override
    public String toString() {
        return "UserObject{" +
                "uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", hasSign=" + hasSign +
                ", gender='" + gender + '\'' +
                ", figure_url='" + figure_url + '\'' +
                ", telphone='" + telphone + '\'' +
                ", scores=" + scores +
                ", signature='" + signature + '\'' +
                ", description='" + description + '\'' +
                ", content='" + content + '\'' +
                ", user_type=" + user_type +
                '}';
    }
}
