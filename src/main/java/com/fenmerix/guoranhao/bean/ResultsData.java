package com.fenmerix.guoranhao.bean;

/**
 * The server envelope {"statusCode","statusStr","data"} with one object as data.
 */
public class ResultsData<T> {
    private String statusCode;
    private String statusStr;
    private T data;

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public T getData() {
        return data;
    }
}
