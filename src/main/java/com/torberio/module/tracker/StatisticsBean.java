/*
 * Holds one analytics event record. The three-argument constructor maps a stage label from
 * XMTracker to an integer type and stamps the current time with a count of 1. toString writes the
 * record as a JSON string, and the setters can replace any field afterwards.
 */
package com.torberio.module.tracker;

import com.torberio.font.utils.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class StatisticsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String event_id;
	private String event_name;
	private int event_type; // 类型 0 点击  1 开始下载  2 下载成功  3 下载失败  4 安装应用  5 使用
	private String event_time;
	private int event_num;
	private String user_id;
	public StatisticsBean() {
		super();
	}
	
	public StatisticsBean(String event_id, String event_type, String event_name) {
		super();
		// Starts at 0, so a label that matches none of the XMTracker constants, including null, is
		// recorded as a click. The constant is the receiver of equals, so a null argument does not
		// throw.
		this.event_type = 0;
		if(XMTracker.CLICK.equals(event_type)){
			this.event_type = 0;
		}else if(XMTracker.DOWNLOAD_START.equals(event_type)){
			this.event_type = 1;
		}else if(XMTracker.DOWNLOAD_SUCCESS.equals(event_type)){
			this.event_type = 2;
		}else if(XMTracker.DOWNLOAD_FAIL.equals(event_type)){
			this.event_type = 3;
		}else if(XMTracker.INSTALL.equals(event_type)){
			this.event_type = 4;
		}else if(XMTracker.USE.equals(event_type)){
			this.event_type = 5;
		}
		// Uses the default time zone and a 24-hour clock, so every record's time string has the
		// same 19-character layout.
		SimpleDateFormat s=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		this.event_time = s.format(new Date());
		// Each record counts a single occurrence.
		this.event_num = 1;
		this.event_id = event_id;
		this.event_name = event_name;
	}
	public String getEvent_id() {
		return event_id;
	}
	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}
	public String getEvent_name() {
		return event_name;
	}
	public void setEvent_name(String event_name) {
		this.event_name = event_name;
	}
	public int getEvent_type() {
		return event_type;
	}
	public void setEvent_type(int event_type) {
		this.event_type = event_type;
	}
	public String getEvent_time() {
		return event_time;
	}
	public void setEvent_time(String event_time) {
		this.event_time = event_time;
	}
	public int getEvent_num() {
		return event_num;
	}
	public void setEvent_num(int event_num) {
		this.event_num = event_num;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("event_id", StringUtils.tranferNull(event_id));
			obj.put("event_name", StringUtils.tranferNull(event_name));
			// Numeric fields are written as strings, so event type 2 appears as "2" in the JSON;
			// user_id is not included.
			obj.put("event_type", event_type+"");
			obj.put("event_time", StringUtils.tranferNull(event_time));
			obj.put("event_num", event_num+"");
			return obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
