/*
 * Holds a reply's errorCode, errorMsg and payload of type T in plain fields, read and written
 * through getters and setters.
 */
package com.torberio.font.data.model;

/**
 * Server reply {"errorCode":..,"errorMsg":..,"data":..}; errorCode 0 means success.
 */
public class HttpResult<T> {
    private int errorCode;
    private String errorMsg;
    private T data;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data is printed with its own toString; a null errorMsg or data prints as null.
        return "HttpResult{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "', data=" + data + "}";
    }
}
