/*
 * Generic wrapper that Gson fills from the answer JSON; data stays null when the answer has none.
 */
package com.jalrilio.duanju.http.model;

/** The server's answer envelope: {"code": 200, "message": "...", "data": ...}. */
public class HttpData<T> {

    /** The code of a successful answer; any other code carries a message. */
    public static final int CODE_SUCCESS = 200;

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isRequestSuccess() {
        // Only exactly 200 counts as success; any other code fails, including other 2xx codes and
        // a missing code, which reads as 0.
        return code == CODE_SUCCESS;
    }
}
