/*
 * Holds the server endpoint strings for the campaign feature. Each one is built once, when the
 * class loads, by joining one of two base hosts to a fixed path. Entries that contain %s are
 * templates for String.format, and their arguments go in the order the query string lists them.
 * Entries without placeholders are used as they are.
 */
package com.torberio.font.extended.campaign.data;

/**
 * Campaign相关的url路径类
 */
public class CampaignUrlConstants {
    /**
     * Static fields initialize in textual order, so each host must be assigned before the entries
     * that concatenate it. Calling a method that returns a literal is fine here because that
     * method reads no other static state.
     */
    public static final String OL_HOST = getOLHomeUrl();
    public static final String REGISTER_USER = OL_HOST + "/internal/addUserInfo";
    public static final String CAMPAIGN_TOPIC_URL = OL_HOST + "/internal/getaclistv2.php?needNewType=%s&stamp=%s";
    public static final String CAMPAIGN_ADD_URL = OL_HOST + "/cdndata/post/ac_addpost";
    /**
     * Takes five arguments in order: type, count, page, ac_id, device_id. For example,
     * String.format(CAMPAIGN_LIST_URL, 1, 20, 2, 7, id) gives
     * ...getpost?type=1&count=20&page=2&ac_id=7&device_id=id.
     */
    public static final String CAMPAIGN_LIST_URL = OL_HOST + "/internal/getpost?type=%s&count=%s&page=%s&ac_id=%s&device_id=%s";
    public static final String CAMPAIGN_ADD_VOTE = OL_HOST + "/cdndata/post/addvote.php";
    public static final String CAMPAIGN_POST_VOTE_URL = OL_HOST + "/internal/poll?campaign_id=%s&choice=%s&device_id=%s";
    public static final String CAMPAIGN_VOTE_LIST = OL_HOST + "/internal/getpolllist?type=%s&count=%s&page=%s&device_id=%s";
    public static final String CAMPAIGN_VOTE_SHARE = OL_HOST + "/internal/active/pollshare?campaign_id=%s&device_id=%s";
    public static final String CAMPAIGN_LIKE = OL_HOST + "/internal/votepost?campaign_id=%s&type=%s&device_id=%s";
    public static final String CAMPAIGN_SEND_COMMENT = OL_HOST + "/internal/addComment.php";
    public static final String CAMPAIGN_QUERY_COMMENTS = OL_HOST + "/internal/queryComment.php?type=%s&ac_post_id=%s";
    public static final String CAMPAIGN_QUERY_POSTS = OL_HOST + "/internal/queryPosts.php?device_id=%s&count=%s&page=%s";

    /**
     * The three entries after this line are built on the second host, not on OL_HOST.
     */
    public static final String HOST = getHomeUrl();
    public static final String CAMPAIGN_BROWSE = HOST + "/post/browseNum";
    public static final String CAMPAIGN_POSTS_ADD = HOST + "/user/post/add";
    public static final String CAMPAIGN_MY_POSTS = HOST + "/user/post/view";

    private static String getHomeUrl() {
        return "http://api.fontapp.example/";
    }

    private static String getOLHomeUrl() {
        return "http://port1.fontapp.example/";
    }
}
