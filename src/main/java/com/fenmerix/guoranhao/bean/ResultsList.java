package com.fenmerix.guoranhao.bean;

import java.util.List;

/**
 * The server envelope with a list as data.
 */
public class ResultsList<T> {
    private String statusCode;
    private String statusStr;
    private List<T> data;

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public List<T> getData() {
        return data;
    }
}
