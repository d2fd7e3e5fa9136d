/*
 * Keeps the campaign data in memory as a process-wide singleton: topics, the user's picture/text
 * and vote posts from both the server and the local database, and the messages built from them. It
 * is created once from an Application and a CampaignDataIn, and the no-argument getInstance throws
 * until then. loadDataAsync starts a chain: fetch topics, then online posts, then local posts read
 * on a background thread. Posts are kept only when their topic id matches a loaded topic. On the
 * main thread, an empty database with online posts present gets the online posts inserted;
 * otherwise messages are rebuilt and a change broadcast is sent.
 */
package com.torberio.font.extended.campaign.data;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torberio.font.R;
import com.torberio.font.data.CampaignDataIn;
import com.torberio.font.extended.campaign.bean.CampaignBaseMessage;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.db.PicTextSQLHelper;
import com.torberio.font.extended.campaign.db.VoteSQLHelper;
import com.torberio.font.extended.campaign.helper.CampaignMessageCreateHelper;
import com.torberio.font.extended.campaign.helper.CampaignMessageRequestHelper;
import com.torberio.font.extended.campaign.helper.CampaignTopicRequestHelper;
import com.torberio.font.helper.BroadcastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class CampaignDataCenter {

    /**
     * Replaced only when a topic query returns a non-empty list; every post filter looks ids up
     * here.
     */
    private final List<CampaignTopic> campaignTopicList = new ArrayList<>();
    /**
     * The local lists come from the PicTextSQLHelper and VoteSQLHelper tables, and the online
     * lists come from CampaignMessageRequestHelper. All the lists are final and handed out by
     * reference.
     */
    private final List<CampaignBean> myLocalCampaignBeans = new ArrayList<>();
    private final List<VoteBean> myLocalVoteBeans = new ArrayList<>();
    private final List<CampaignBean> myOnlineCampaignBeans = new ArrayList<>();
    private final List<VoteBean> myOnlineVoteBeans = new ArrayList<>();
    /**
     * Cleared and rebuilt by createCampaignMessages; getCampaignMessageList returns this same live
     * list.
     */
    private final List<CampaignBaseMessage> campaignMessageList = new ArrayList<>();
    private Context context;
    private String[] filteredWords;
    private int[] avatarIds;
    private String[] recommendedNicknames;

    /**
     * Stores dataIn first, then loads the resource-backed arrays through init, so they are ready
     * before getInstance returns.
     */
    private CampaignDataCenter(Context ctx,CampaignDataIn in) {
        this.dataIn=in;
        init(ctx);
    }

    private static CampaignDataCenter instance;


    private  CampaignDataIn dataIn;

    /**
     * Synchronized lazy creation. Once an instance exists, later calls ignore both arguments and
     * return the first instance.
     */
    public static synchronized CampaignDataCenter getInstance(Application app,CampaignDataIn in) {
        if (instance == null) {
            instance = new CampaignDataCenter(app,in);
        }
        return instance;
    }

    /**
     * Throws RuntimeException if the two-argument getInstance has not yet created the instance.
     */
    public static synchronized CampaignDataCenter getInstance() {
        if (instance == null || instance.context == null) {
            throw new RuntimeException("You need call getInstance(Context ctx) first.");
        }
        return instance;
    }

    private void init(Context ctx) {
        this.context = ctx;

        initFilteredWords();
        initAvatars();
        initRecommendedNicknames();
    }

    private void initFilteredWords() {
        filteredWords = context.getResources().getStringArray(R.array.campaign_filter_words);
    }

    public String[] getFilteredWords() {
        return filteredWords;
    }

    private void initAvatars() {
        // Holds 23 drawable ids. getAvatarId picks by index, so reordering or removing entries
        // changes the avatar chosen for every existing seed.
        avatarIds = new int[]{
                R.drawable.campaign_avatar0, R.drawable.campaign_avatar1,
                R.drawable.campaign_avatar2, R.drawable.campaign_avatar3,
                R.drawable.campaign_avatar4, R.drawable.campaign_avatar5,
                R.drawable.campaign_avatar6, R.drawable.campaign_avatar7,
                R.drawable.campaign_avatar8, R.drawable.campaign_avatar9,
                R.drawable.campaign_avatar10, R.drawable.campaign_avatar11,
                R.drawable.campaign_avatar12, R.drawable.campaign_avatar13,
                R.drawable.campaign_avatar14, R.drawable.campaign_avatar15,
                R.drawable.campaign_avatar16, R.drawable.campaign_avatar17,
                R.drawable.campaign_avatar18, R.drawable.campaign_avatar19,
                R.drawable.campaign_avatar20, R.drawable.campaign_avatar21,
                R.drawable.campaign_avatar22
        };
    }

    /**
     * Takes the remainder before Math.abs, so the index stays within 0..22 even for
     * Integer.MIN_VALUE. For example, seed -30 gives -30 % 23 = -7 and index 7.
     */
    public int getAvatarId(int seed) {
        return avatarIds[Math.abs(seed % avatarIds.length)];
    }

    /**
     * Null or empty text returns 0, which is none of the avatar ids. Otherwise hashCode makes the
     * choice stable, so the same string always maps to the same avatar.
     */
    public int getAvatarId(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        return getAvatarId(str.hashCode());
    }

    private void initRecommendedNicknames() {
        recommendedNicknames = context.getResources().getStringArray(R.array.recommended_nicknames);
    }

    /**
     * Builds a new Random on each call and picks a uniformly random entry from the resource array.
     */
    public String getRandomRecommendedNickname() {
        Random random = new Random();
        return recommendedNicknames[random.nextInt(recommendedNicknames.length)];
    }

    public List<CampaignTopic> getCampaignTopicList() {
        return campaignTopicList;
    }

    /**
     * Linear scan that returns the first topic with a matching id, or null if none matches; the
     * post filters rely on the null result.
     */
    public CampaignTopic getCampaignTopic(int topicId) {
        for (CampaignTopic topic : campaignTopicList) {
            if (topic.getId() == topicId) {
                return topic;
            }
        }
        return null;
    }

    public List<CampaignBaseMessage> getCampaignMessageList() {
        return campaignMessageList;
    }

    /**
     * Counts every unread message, even though the result only needs to know that at least one
     * exists.
     */
    public boolean hasUnReadCampaignMessages() {
        int unReadMessageSize = 0;
        for (CampaignBaseMessage message : campaignMessageList) {
            if (!message.isRead()) {
                unReadMessageSize++;
            }
        }
        return unReadMessageSize > 0;
    }

    public void loadDataAsync() {
        loadCampaignTopics();
    }

    /**
     * onQueryStart and onQueryFailed do nothing, so a failed query ends the chain and keeps the
     * previous topics, posts and messages.
     */
    private void loadCampaignTopics() {
        CampaignTopicRequestHelper.loadCampaignTopics(new CampaignTopicRequestHelper.QueryCampaignTopicsCallback() {
            @Override
            public void onQueryStart() {
            }

            @Override
            public void onQuerySuccess(List<CampaignTopic> topicList) {
                // A null or empty result keeps the old topics and does not go on to load posts.
                if (topicList != null && !topicList.isEmpty()) {
                    campaignTopicList.clear();
                    campaignTopicList.addAll(topicList);
                    // Posts are loaded only after the topics are replaced, because the post
                    // filters look topic ids up in campaignTopicList.
                    loadMyOnlinePosts();
                }
            }

            @Override
            public void onQueryFailed() {
            }
        });
    }

    private void loadMyOnlinePosts() {
        CampaignMessageRequestHelper.loadPosts(CampaignConstants.MAX_MESSAGE_NUM, 0, new CampaignMessageRequestHelper.QueryPostsCallback() {
            @Override
            public void onQueryStart() {

            }

            @Override
            public void onQuerySuccess(List<CampaignBean> pictureOrTextList, List<VoteBean> voteList) {
                // Both online lists are cleared before filling. A success with null lists leaves
                // them empty, and the local step still runs.
                myOnlineCampaignBeans.clear();
                myOnlineVoteBeans.clear();

                if (pictureOrTextList != null && !pictureOrTextList.isEmpty()) {
                    for (CampaignBean bean : pictureOrTextList) {
                        if (getCampaignTopic(bean.getTopicId()) != null) {
                            myOnlineCampaignBeans.add(bean);
                        }
                    }
                }
                if (voteList != null && !voteList.isEmpty()) {
                    for (VoteBean bean : voteList) {
                        if (getCampaignTopic(bean.getTopicId()) != null) {
                            myOnlineVoteBeans.add(bean);
                        }
                    }
                }
                loadMyLocalPosts();
            }

            @Override
            public void onQueryFailed() {

            }
        });
    }

    private void loadMyLocalPosts() {
        new AsyncTask<Void, Void, Void>() {
            // The worker thread gathers results in these task-owned lists. The shared local lists
            // are written only in onPostExecute, which AsyncTask runs on the main thread.
            private final List<CampaignBean> loadedCampaignBeans = new ArrayList<>();
            private final List<VoteBean> loadedVoteBeans = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {

                PicTextSQLHelper picTextSQLHelper = new PicTextSQLHelper(context);
                List<CampaignBean> pictureOrTextList = picTextSQLHelper.query();
                if (pictureOrTextList != null && !pictureOrTextList.isEmpty()) {
                    for (CampaignBean bean : pictureOrTextList) {
                        if (getCampaignTopic(bean.getTopicId()) != null) {
                            loadedCampaignBeans.add(bean);
                        }
                    }
                }
                VoteSQLHelper voteSQLHelper = new VoteSQLHelper(context);
                List<VoteBean> voteList = voteSQLHelper.query();
                if (voteList != null && !voteList.isEmpty()) {
                    for (VoteBean bean : voteList) {
                        if (getCampaignTopic(bean.getTopicId()) != null) {
                            loadedVoteBeans.add(bean);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                myLocalCampaignBeans.clear();
                myLocalCampaignBeans.addAll(loadedCampaignBeans);
                myLocalVoteBeans.clear();
                myLocalVoteBeans.addAll(loadedVoteBeans);
                // "Empty" means neither picture/text nor vote posts are present on that side.
                boolean localEmpty = myLocalCampaignBeans.isEmpty() && myLocalVoteBeans.isEmpty();
                boolean onlineEmpty = myOnlineCampaignBeans.isEmpty() && myOnlineVoteBeans.isEmpty();

                // nothing stored locally yet: copy the online posts into the local database
                if (localEmpty && !onlineEmpty) {
                    // In this branch the database is filled but no messages are built or broadcast
                    // in this pass.
                    syncMyPosts();
                } else {
                    createCampaignMessages();
                }
            }
        }.execute();
    }

    /**
     * Inserts each online post into its table on the calling thread, which here is the main thread
     * via onPostExecute. The in-memory local lists are left unchanged.
     */
    private void syncMyPosts() {
        PicTextSQLHelper picTextSQLHelper = new PicTextSQLHelper(context);
        VoteSQLHelper voteSQLHelper = new VoteSQLHelper(context);

        for (CampaignBean bean : myOnlineCampaignBeans) {
            picTextSQLHelper.insert(bean);
        }
        for (VoteBean bean : myOnlineVoteBeans) {
            voteSQLHelper.insert(bean);
        }
    }

    /**
     * Picture/text messages are added first, then vote messages. Each list comes from comparing
     * the local and online posts. The broadcast is sent only after the list is complete, so
     * receivers reading getCampaignMessageList see the full set.
     */
    private void createCampaignMessages() {
        campaignMessageList.clear();

        List<CampaignBaseMessage> picOrTextList = CampaignMessageCreateHelper
                .createCampaignPicOrTextMessage(context, myLocalCampaignBeans, myOnlineCampaignBeans);
        if (picOrTextList != null && !picOrTextList.isEmpty()) {
            campaignMessageList.addAll(picOrTextList);
        }
        List<CampaignBaseMessage> voteList = CampaignMessageCreateHelper
                .createCampaignVoteMessage(context, myLocalVoteBeans, myOnlineVoteBeans);
        if (voteList != null && !voteList.isEmpty()) {
            campaignMessageList.addAll(voteList);
        }


        BroadcastHelper.sendBroadcast(context, CampaignConstants.ACTION_CAMPAIGN_MESSAGE_CHANGED);
    }


    /**
     * Reads the resource array on every call; Arrays.asList returns a fixed-size list, so callers
     * cannot add to it or remove from it.
     */
    public List<String> getDefaultCopywrites() {
        return Arrays.asList(context.getResources().getStringArray(R.array.campaign_pictext_default_hint));
    }

    /**
     * Returns the CampaignDataIn passed to the getInstance call that created the instance.
     */
    public CampaignDataIn getCampaign(){
        return dataIn;
    }



}
