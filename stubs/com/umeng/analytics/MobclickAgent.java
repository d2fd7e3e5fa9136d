// Stands in for Umeng analytics' MobclickAgent: records the reported sessions, pages, events and errors in memory.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final List<String> EVENTS = new ArrayList<>();

    private static synchronized void record(String kind, String id, Object detail) {
        EVENTS.add(kind + "|" + id + (detail == null ? "" : "|" + detail));
    }

    /** What was recorded so far, oldest first, as "kind|id[|detail]". */
    public static synchronized List<String> getEvents() {
        // getEvents has no counterpart in Umeng's MobclickAgent, which offers no way to read back
        // what was reported.
        return new ArrayList<>(EVENTS);
    }

    public static void onResume(Context context) {
        record("resume", context.getClass().getName(), null);
    }

    public static void onPause(Context context) {
        record("pause", context.getClass().getName(), null);
    }

    public static void onPageStart(String page) {
        record("pageStart", page, null);
    }

    public static void onPageEnd(String page) {
        record("pageEnd", page, null);
    }

    public static void onEvent(Context context, String eventId) {
        record("event", eventId, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event", eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("event", eventId, map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        record("eventValue", eventId, map + "|" + value);
    }

    public static void reportError(Context context, Throwable error) {
        record("error", String.valueOf(error), null);
    }

    public static void reportError(Context context, String error) {
        record("error", error, null);
    }
}
