/*
 * Records ad and font events through XMTracker and, when the config value statistics_type is "0"
 * or "1", also queues ad events as JSON records in a file under Constant.FOLDER_CUSTOM_STATISTIS
 * to upload them in batches. statisticsAds and statisticsFont are the entry points, and both go
 * through statisticsPlace. statisticsAds also feeds statistisAds, which applies a count-based
 * ("0") or age-based ("1") batch rule. sendStat posts a batch asynchronously, and a response
 * containing "success" clears the queue file. statisticsValidatedUser keeps per-day flags in
 * SPHelper.
 */
package com.torberio.font.utils;

import android.content.Context;
import android.text.TextUtils;

import com.torberio.font.base.AppInfo;
import com.torberio.font.data.DataCenter;
import com.torberio.module.tracker.StatisticsBean;
import com.torberio.module.tracker.XMTracker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Call;

import org.apache.commons.io.IOUtils;

public class CustomStatUtils {

	public static final String OL_HOST = "http://api.stats.example/";

	public static final String URL_STATISTIS = OL_HOST
			+ "/internal/ad_add_log.php";
	/**
	 * Shared static state, overwritten from the config on every statistisAds call.
	 */
	protected static String statType = "";

	/**
	 * Returns before any tracking if place or action is null. For an empty action, statisticsPlace
	 * still runs, but the XMTracker events and the file queue are skipped. For example, action
	 * "click" sends "zh_Ads_click" and "ch_Ads_click".
	 */
	public static void statisticsAds(Context c, String action, String place,
			String actionValue) {
		if (place == null) {
			return;
		}
		if (action == null) {
			return;
		}
		// Passes place as statisticsPlace's type and action as its place, so the event prefix
		// there is chosen by action.
		statisticsPlace(c, place, action);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(place, actionValue);
		
		if (!"".equals(action)) {
			XMTracker.onEvent(c, "zh_Ads_" + action, map);
			
			XMTracker.onEvent(c, "ch_Ads_" + action, map);
			statistisAds(c, "ch_Ads_" + action, place, actionValue);
		}
	}

	/**
	 * Translates the known Chinese labels in type to English words, and any other value is used as
	 * is. It then picks the prefix from place: a banner_ name, one of seven fixed list names, or
	 * else ch_other_. For example, type "点击" with place "hot" sends "ch_font_click" with value
	 * "hot". place must not be null.
	 */
	public static void statisticsPlace(Context context, String type, String place) {

		if ("点击".equals(type)) {
			type = "click";
		} else if ("开始下载".equals(type)) {
			type = "start";
		} else if ("下载成功".equals(type)) {
			type = "success";
		} else if ("下载失败".equals(type)) {
			type = "fail";
		} else if ("使用".equals(type)) {
			type = "use";
		} else if ("安装应用".equals(type)) {
			type = "install";
		}
		if (place.startsWith("banner_")) {
			XMTracker.onEvent(context, "ch_banner_" + type, place);
		} else if ("carousel".equals(place) || "new".equals(place)
				|| "hot".equals(place) || "all".equals(place)
				|| "everyday".equals(place) || "category".equals(place)
				|| "qisi".equals(place)) {
			XMTracker.onEvent(context, "ch_font_" + type, place);
		} else {
			XMTracker.onEvent(context, "ch_other_" + type, place);
		}

	}
	

	/**
	 * 广告位的统计
	 * */
	public static void statistisAds(Context context, String source,
			String key, String value) {
		// Read fresh on each call. Any value other than "0" or "1", or missing external storage,
		// skips the file queue entirely.
		statType = DataCenter.getConfigParams(context, "statistics_type");

		if ("0".equals(statType) || "1".equals(statType)) {
			if (MemoryStatus.externalMemoryAvailable()) {
				File file = getStatFile();
				StatisticsBean b = new StatisticsBean(source, key, value);
				String jsonStr = b.toString();
				if ("0".equals(statType)) {
					// A missing or non-numeric config value yields -1, and the record is then
					// neither sent nor stored.
					int num = getStatOnlineParam(context, "statistics_for_num");
					if (num != -1 && num >= 0) {
						if (file != null) {
							String str = readStatStr(Constant.FOLDER_CUSTOM_STATISTIS
									+ file.getName());
							if (!TextUtils.isEmpty(str)) {
								// Records are stored as "{...}," so splitting on "},{" separates
								// them. For "{a},{b}," this gives two pieces.
								String[] ss = str.split("\\},\\{");
								// Counts the records already stored ("{a},{b},") plus the new
								// record. The batch is sent once this reaches num.
								int len = ss.length + 1;
								if (len >= num) {
									// sendStat returns at once, so the new record is still
									// appended to the same file below. The file is only replaced
									// if the server later answers with success.
									sendStat(jsonStartStr + str + jsonStr
											+ jsonEndStr,context);
								}
							}
							writeStat(jsonStr + ",",
									Constant.FOLDER_CUSTOM_STATISTIS
											+ file.getName());
						} else {
							// With no queue file yet, one is created and named by the current time
							// in milliseconds. The "1" branch later parses that name as the batch
							// start. A threshold of 0 or 1 sends the first record immediately.
							try {
								file = new File(
										Constant.FOLDER_CUSTOM_STATISTIS
												+ System.currentTimeMillis()
												+ ".txt");
								if (!file.exists()) {
									file.createNewFile();
									if (num == 0 || num == 1) {
										sendStat(jsonStartStr + jsonStr
												+ jsonEndStr,context);
									}
									writeStat(jsonStr + ",",
											Constant.FOLDER_CUSTOM_STATISTIS
													+ file.getName());
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else if ("1".equals(statType)) {
					int time = getStatOnlineParam(context,
							"statistics_for_time");
					if (time != -1 && time >= 0) {
						if (file != null) {
							// The file name without ".txt" is read as a millisecond count, as the
							// files created here and in sendStat are named. Example: 1000000.txt
							// read at 1600000 ms is 600000 ms old, which is 10 minutes, so a time
							// of 10 sends the batch.
							long l = Long.parseLong(file.getName().replace(
									".txt", ""));
							l = System.currentTimeMillis() - l;
							if (l / 1000 / 60 >= time) {
								String str = readStatStr(Constant.FOLDER_CUSTOM_STATISTIS
										+ file.getName());
								// An empty queue file still sends the new record on its own.
								if (str == null || "".equals(str)) {
									sendStat(jsonStartStr + jsonStr
											+ jsonEndStr,context);
								} else {
									sendStat(jsonStartStr + str + jsonStr
											+ jsonEndStr,context);
								}
							}
							writeStat(jsonStr + ",",
									Constant.FOLDER_CUSTOM_STATISTIS
											+ file.getName());
						} else {
							file = new File(Constant.FOLDER_CUSTOM_STATISTIS
									+ System.currentTimeMillis() + ".txt");
							if (!file.exists()) {
								try {
									file.createNewFile();
									writeStat(jsonStr + ",",
											Constant.FOLDER_CUSTOM_STATISTIS
													+ file.getName());
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 根据文件夹来积累的，总次数或者天数
	 */
	private static File getStatFile() {
		// Creates the folder if needed and returns the first entry listFiles gives. It returns
		// null when the folder is empty or listing throws; the rest of the class reads, writes and
		// deletes only this entry.
		try {
			File file = new File(Constant.FOLDER_CUSTOM_STATISTIS);
			if (!file.exists()) {
				file.mkdirs();
			}

			File[] files = file.listFiles();

			if (files.length > 0) {
				return files[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns -1 when the config value can't be parsed as an int, including when it is absent.
	 */
	private static int getStatOnlineParam(Context context, String key) {
		int num = -1;
		try {
			num = Integer.parseInt(DataCenter.getConfigParams(context, key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * Joins all lines without separators, which fits because records are written with no newlines.
	 * On a read error it returns whatever was read so far, possibly an empty string.
	 */
	public static String readStatStr(String path) {
		StringBuilder builder = new StringBuilder();
		File file;
		FileInputStream fis = null;
		BufferedReader bfr = null;
		InputStreamReader isr = null;

		try {
			file = new File(path);
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis);
			bfr = new BufferedReader(isr);
			String line = "";
			while ((line = bfr.readLine()) != null) {
				builder.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(bfr);
		}
		return builder.toString();
	}

	/**
	 * Appends str to the file at path, creating the file if absent. Null or empty input is
	 * ignored, and errors are only printed.
	 */
	public static void writeStat(String str, String path) {
		if (str == null || "".equals(str)) {
			return;
		}

		OutputStream out = null;
		OutputStreamWriter writer = null;
		BufferedWriter bufferedWriter = null;
		try {
			File file = new File(path);
			out = new FileOutputStream(file, true);
			writer = new OutputStreamWriter(out);
			bufferedWriter = new BufferedWriter(writer);
			bufferedWriter.write(str);
			bufferedWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(writer);
			IOUtils.closeQuietly(bufferedWriter);
		}
	}

	/**
	 * Deletes just the first entry listFiles returns, the same one getStatFile hands out.
	 */
	public static void delStat() {
		try {
			File file = new File(Constant.FOLDER_CUSTOM_STATISTIS);
			if (file.exists()) {
				File[] files = file.listFiles();
				if (files.length > 0) {
					files[0].delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wrap the comma-terminated stored records plus the new record into an object with a data
	 * array. Every caller appends the new record last with no trailing comma.
	 */
	private static String jsonStartStr = "{\"data\":[";
	private static String jsonEndStr = "]}";

	/**
	 * 发送统计
	 * 
	 * @param jsonStr
	 */
	private static void sendStat(String jsonStr,Context context) {
		// Posts the batch as form field "param" along with the device id. onError does nothing, so
		// after a failed upload the file stays and its records go out again with the next batch.
		OkHttpUtils
				.post()
				.url(URL_STATISTIS)
				.addHeader("Content-Encoding", "UTF-8")
				.addParams("param",jsonStr)
				.addParams("user_id",AppInfo.getInstance().getDeviceId())
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {

					}

					@Override
					public void onResponse(String str, int id) {
						// Any response containing "success" counts as accepted. The queue file is
						// deleted and replaced by an empty one named by the current time, which
						// also restarts the age used by the "1" rule.
						if (str != null && str.contains("success")) {
							delStat();
							File file = new File(
									Constant.FOLDER_CUSTOM_STATISTIS
											+ System.currentTimeMillis()
											+ ".txt");
							if (!file.exists()) {
								try {
									file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	/**
	 * 字体的统计
	 * 
	 * @param status
	 * @param type
	 * @param fontId
	 */
	public static void statisticsFont(Context context,String status,String type,String fontId){

		// Null status or type stops everything. A null fontId skips statisticsAllFont's events and
		// returns before the per-status event, but statisticsPlace and statisticsValidatedUser
		// still run.
		if(status == null){
			return;
		}
		if (type == null) {
			return;
		}
		statisticsAllFont(context, type, fontId);
		
		statisticsPlace(context, type, status);
		
		statisticsValidatedUser(context, type);
		HashMap<String, String> map = new HashMap<String, String>();
		if (fontId == null) {
			return;
		}
		map.put(status, fontId);

		if (!"".equals(status)) {
			// A status with exactly one underscore, such as "category_5", calls statisticsSecond
			// with "category" and "5" and is sent as "ch_Font_category". Any other status is used
			// whole.
			String[] itemArr = status.split("_");
			String itemStatus = status;
			if (itemArr.length == 2) {
				statisticsSecond(context, itemArr[0], itemArr[1], type);
				itemStatus = itemArr[0];
			}
			XMTracker.onEvent(context, "ch_Font_" + itemStatus, map);
			
		}
	}

	/**
	 * 
	 * 统计全部页面下载字体的数量
	 * 
	 * @param type
	 * @param fontid
	 */
	public static void statisticsAllFont(Context context,String type, String fontid) {
		// Sends two events only for a non-null fontid: one mapping type to the font id and one
		// carrying type alone.
		if(fontid != null){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(type, fontid);
			XMTracker.onEvent(context, "ch_Font_allfont", map);
			XMTracker.onEvent(context, "ch_font_allfont_status", type);
		}	
	}

	
	/**
	 * 其它，全部，分类的处理
	 * 
	 * @param status
	 * @param item
	 * @param type
	 */
	public static void statisticsSecond(Context context,String status, String item, String type) {
		HashMap<String, String> map = new HashMap<String, String>();
		if ("category".equals(status)) {
			map.put(type, item);
		}
		String originId = "";
		if (originId != null && !"".equals(originId)) {
			XMTracker.onEvent(context,"ch_Font_" + "categoryItem",map);
		}
	}

	/**
	 * 在线用户的统计分析
	 * 
	 * @param type
	 */

	public static void statisticsValidatedUser(Context context,String type) {
		// Only the download-success and use labels count. Flags reset when the stored day of month
		// differs from today's, then the matching flag and event are set on every call.
		// ch_validated_user fires once per day, on the first call where both flags are true.
		if ("下载成功".equals(type) || "使用".equals(type)) {
			SPHelper helper = SPHelper.getInstance();
			int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			int oldDay = helper.get(XMSpKey.DAY, 0);
			if (oldDay != day) {
				helper.put(XMSpKey.IS_STAT_SUCCESS, false);
				helper.put(XMSpKey.IS_STAT_USE, false);
				helper.put(XMSpKey.DAY, day);
				helper.put(XMSpKey.IS_STAT, false);
			}
			if ("下载成功".equals(type)) {
				helper.put(XMSpKey.IS_STAT_SUCCESS, true);
				XMTracker.onEvent(context, "ch_validated_user_downloaded");
			} else if ("使用".equals(type)) {
				helper.put(XMSpKey.IS_STAT_USE, true);
				XMTracker.onEvent(context, "ch_validated_user_use");
			}
			boolean isStat = helper.get(XMSpKey.IS_STAT, false);
			boolean isStatDownload = helper.get(XMSpKey.IS_STAT_SUCCESS, false);
			boolean isStatUse = helper.get(XMSpKey.IS_STAT_USE, false);

			if (!isStat && isStatDownload && isStatUse) {
				XMTracker.onEvent(context, "ch_validated_user");
				helper.put(XMSpKey.IS_STAT, true);

			}
		}
	}

}
