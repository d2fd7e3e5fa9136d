/*
 * Static front end to MobclickAgent analytics: each helper turns an app action into one or more
 * named events, with an optional label or key-value map, and forwards them to the SDK with the
 * caller's Context. The class keeps no state of its own. The string constants are stage, source
 * and screen labels for callers, and the six stage labels from CLICK to USE are also matched by
 * StatisticsBean to set its numeric event type. Feedback and online-config setup are separate
 * calls through initUMengs and updateOnlineConfig.
 */
package com.torberio.module.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.HashMap;
import java.util.Map;

public class XMTracker {

	/**
	 * StatisticsBean compares these six values with equals, so changing their text changes which
	 * integer type (0 to 5) a record receives.
	 */
	public static final String CLICK = "点击";
	public static final String DOWNLOAD_START = "开始下载";
	public static final String DOWNLOAD_SUCCESS = "下载成功";
	public static final String DOWNLOAD_FAIL = "下载失败";
	public static final String INSTALL = "安装应用";
	public static final String USE = "使用";
	
	public static final String SDK_SOURSE = "sdk";
	public static final String SDK_LIST = "sdk_list"; //sdk列表
	public static final String SDK_PREVIEW = "sdk_preview"; //sdk预览
	public static final String SDK_DIALOG = "sdk_dialog"; //sdk对话框
	
	public static final String EVERYDAY_SOURSE = "everyday";
	public static final String CAROUSEL = "carousel"; //轮播
	public static final String NEW_SOURSE = "new"; //最新字体
	public static final String HOT_SOURSE = "hot"; //热门字体
	public static final String CATEGORY_SOURSE = "category"; //恒编辑推荐
	public static final String CATEGORY_ITEM_SOURSE = "categoryItem"; //小编推荐
	public static final String SIMILAR_SOURSE = "similar"; //相似
	public static final String MATCH = "match"; //匹配

	public static final String DETAILS_SOURSE = "details"; //字体详情
	public static final String SUBJECT_SORCE = "subject";
	public static final String WEB_SOURSE = "web"; //web
	public static final String TAG_SOURSE= "tag";
	public static final String PUSH_SOURSE = "push";
	public static final String OTHER_SOURSE = "other";
	public static final String CAMPAIGN_SOURSE = "campaign";
	
	public static void initUMengs(Context context) {
		// 初始化umeng的反馈
		FeedbackAgent agent = new FeedbackAgent(context);
		agent.sync();
	}

	public static void updateOnlineConfig(Context context) {
		// Both calls use the shared instance from getInstance, so the debug setting applies to the
		// same agent that was just asked to update.
		OnlineConfigAgent.getInstance().updateOnlineConfig(context);
		OnlineConfigAgent.getInstance().setDebugMode(false);
	}

	/**
	 * The overloads below differ only in payload: none, a single label, a map, or a map with a
	 * duration value.
	 */
	public static void onEvent(Context context, String event_id) {
		MobclickAgent.onEvent(context, event_id);
	}

	public static void onEvent(Context context, String event_id, String label) {
		MobclickAgent.onEvent(context, event_id, label);
	}

	public static void sendEvent(Context context, String event_id,
			String action, String label) {
		// A null in any of the three strings drops the event silently; an empty label is allowed
		// and is simply left out of the map.
		if (event_id == null || action == null || label == null) {
			return;
		}
		// Example: action "open" with label "" sends {action=open}; with label "list" it sends
		// {action=open, label=list}.
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", action);
		if (!TextUtils.isEmpty(label)) {
			map.put("label", label);
		}
		MobclickAgent.onEvent(context, event_id, map);
	}

	/**
	 * Raw Map type: its keys and values are passed to the SDK without any type check here.
	 */
	public static void onEvent(Context context, String event_id, Map map) {
		MobclickAgent.onEvent(context, event_id, map);
	}

	public static void onEvent(Context context, String event_id, Map map,
			int duration) {
		// duration is sent as the event's numeric value through onEventValue, not as a map entry.
		MobclickAgent.onEventValue(context, event_id, map, duration);
	}

	public static void reportError(Context context, Exception exception) {
		MobclickAgent.reportError(context, exception);
	}

	public static void reportError(Context context, String ErrPoint) {
		MobclickAgent.reportError(context, ErrPoint);
	}

	public static void downloadFont(Context context, String name) {
		onEvent(context, "download_font", name);
	}

	/**
	 * Each install helper sends two events: use_font_way with the platform name, then use_font
	 * with the font name, so both counts grow together.
	 */
	public static void installFontMIUI(Context context, String name) {
		onEvent(context, "use_font_way", "miui");
		onEvent(context, "use_font", name);
	}

	public static void installFontHuaWei(Context context, String name) {
		onEvent(context, "use_font_way", "huawei");
		onEvent(context, "use_font", name);
	}


	public static void installFontSamsung(Context context, String name) {
		onEvent(context, "use_font_way", "samsung");
		onEvent(context, "use_font", name);
	}

	public static void downloadOurAds(Context context, String ads_name) {
		onEvent(context, "download_ads", ads_name);
	}

	public static void clickOnlineFont(Context context, String name) {
		onEvent(context, "click_online_font", name);
	}

	public static void startOtherApp(Context context, String name) {
		onEvent(context, "start_other_app", name);
	}

	/**
	 * The map is forwarded as given; nothing is added or filtered here.
	 */
	public static void downloadFontFailedForStat(Context context,
			Map<String, String> map) {
		onEvent(context, "download_font_failed_for_stat", map);
	}

	public static void customeFont(Context context, String reason) {
		onEvent(context, "custome_font", reason);
	}

	public static final String SOURCE = "source";
	public static final String ROOT = "root";
	public static final String DOWNLOADING = "downloading";// 正在下载
	public static final String DOWNLOADED = "downloaded";// 已下载
	public static final String COLLECTED = "collected";// 已收藏
	public static final String CUSTOM_FONT = "custom";// 自定义字体
	public static final String DEFAULT = "default";// 默认字体
	public static final String SEARCH_SOURSE = "search";
	public static final String CLEAR_CACHE = "clear_cache";
	public static final String SUPPORT_US = "supportUs";
	public static final String REWARDS = "rewards";
	public static final String ALL_SOURSE = "all";
	
	public static final String SUBJECT_QISI = "qisi";
	public static final String FIRST_PAGE = "firstPage";
	public static final String UPDATE = "update";
	public static final String NECESSARY = "necessary";

	public static void shareFontUrl(Context context, String source) {
		onEvent(context, "zh_share_font_url", source);
	}

	public static void clickFontMessageBanner(Context context, String name) {
		onEvent(context, "zh_click_font_message_banner", name);
	}

	// 点击网页广告
	public static void statisticsWebAds(Context context, String url) {
		// The full URL is the label, so each distinct URL is counted as its own label value.
		onEvent(context, "zh_click_web_ads", url);
	}

	// 点击main界面铃声广告
	public static void statisticsRingAdsk(Context context) {
		// The only helper here that sends an event with no label.
		onEvent(context, "zh_click_main_ring_ads");
	}

	// 点击预览sdk下载字体
	public static void statisticsPreviewSdkDown(Context context, String source) {
		onEvent(context, "zh_click_preview_sdk_down", source);
	}

	// 点击预览sdk换字体
	public static void statisticsPreviewSdkChange(Context context, String source) {
		onEvent(context, "zh_click_preview_sdk_chang_font", source);
	}

	// 点击铃声下载
	public static void statisticsClickRingDown(Context context, String ring_name) {
		onEvent(context, "zh_click_ring_down", ring_name);
	}

	// 铃声下载结果
	public static void statisticsClickRingDownSuccess(Context context, String ring_name) {
		onEvent(context, "zh_click_ring_down_success", ring_name);
	}
	
	//启动应用
	public static void startApp(Context context,String app_name){
		onEvent(context, "zh_start_app", app_name);
	}
	
	//下载应用
	public static void downloadApp(Context context,String app_name){
		onEvent(context, "zh_download_app", app_name);
	}
	
	//各个界面的点击事件
	public static void clickEvent(Context context,String info){
		// One click is reported under two event ids, zh_click and ch_click_category, with the same
		// info label.
		onEvent(context, "zh_click", info);
		onEvent(context, "ch_click_category", info);
	}
	
	//点击不同的书籍
	public static void clickBook(Context context,String book_name){
		onEvent(context, "ch_click_book", book_name);
	}

	//点击书籍下载阅读器
	public static void downloadReaderApp(Context context,String app_name){
		// The app name is the label, as in downloadApp, but under a separate event id.
		onEvent(context, "ch_download_bookApp", app_name);
	}
}
