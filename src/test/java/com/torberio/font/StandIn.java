package com.torberio.font;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for runs and tests: the stand-in server, the network state, the main looper, the screen's texts. */
public final class StandIn {

    private static StandInServer server;

    private StandIn() {
    }

    /** Starts the stand-in server once (also on port 80 for the client that takes no proxy) and points the proxy settings at it. */
    public static synchronized void online() {
        if (server == null) {
            server = StandInServer.start(0);
            try {
                StandInServer.start(80);
            } catch (RuntimeException portTaken) {
                // another sandbox of this JVM listens on 80 already; it shares the same data
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        network(true);
    }

    /** The stand-in server's data (its class is the server's own). */
    private static Object data() throws Exception {
        Method get = Class.forName("standin.server.StandInData").getDeclaredMethod("get");
        get.setAccessible(true);
        return get.invoke(null);
    }

    private static Object field(Object data, String name) throws Exception {
        Field field = data.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(data);
    }

    /** What the stand-in server serves, as read from server-data/data.json; a change to it is served from then on. */
    public static JsonObject seed() throws Exception {
        return (JsonObject) field(data(), "seed");
    }

    /** The bodies the stand-in server got at /drizzle/report, as JSON text. */
    public static List<String> reports() throws Exception {
        Object instance = data();
        List<String> out = new ArrayList<>();
        synchronized (instance) {
            for (Object r : (List<?>) field(instance, "reports")) {
                out.add(r.toString());
            }
        }
        return out;
    }

    /** No network: the connectivity service reports no connection, kept connections are dropped, proxied requests find nothing listening. */
    public static void offline() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
        network(false);
    }

    private static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
    }

    /** Runs the main looper for about this much wall time, its clock moving along, so that replies from other threads are delivered. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that the view shows, top to bottom. */
    public static List<String> texts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        final int[] at = new int[2];
        views.sort((a, b) -> {
            a.getLocationOnScreen(at);
            int ay = at[1], ax = at[0];
            b.getLocationOnScreen(at);
            return ay != at[1] ? Integer.compare(ay, at[1]) : Integer.compare(ax, at[0]);
        });
        List<String> texts = new ArrayList<>();
        for (TextView v : views) {
            texts.add(v.getText().toString());
        }
        return texts;
    }

    private static void collect(View v, List<TextView> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
