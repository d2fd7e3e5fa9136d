package com.selnofen.core.io;

import java.io.Serializable;

/**
 * A JSON POST waiting in a restricted folder: valid until it expires or has been retried too often.
 */
public class JsonRequestItem implements IRestrictedFolderItem, Serializable {

    private static final long serialVersionUID = 1L;

    /** Failed attempts after which the request is given up. */
    private static final int MAX_RETRIES = 20;

    private static long lastTimestamp;

    private final String url;
    private final String jsonData;
    private final long expiryTime;
    private final long timestamp;
    private int numberOfRetries;

    public JsonRequestItem(String url, String jsonData, long expiryTime) {
        this.url = url;
        this.jsonData = jsonData;
        this.expiryTime = expiryTime;
        this.timestamp = nextTimestamp();
    }

    // The timestamp is the item's file name, so two items never share one.
    private static synchronized long nextTimestamp() {
        lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        return lastTimestamp;
    }

    public String getUrl() {
        return url;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void increaseNumberOfRetries() {
        numberOfRetries++;
    }

    @Override
    public boolean isValid() {
        return url != null && jsonData != null && numberOfRetries < MAX_RETRIES
                && System.currentTimeMillis() < expiryTime;
    }

    @Override
    public long getItemTimestamp() {
        return timestamp;
    }
}
