package com.fenmerix.guoranhao.bean;

import java.util.List;

/**
 * The server envelope with one page of a list as data.
 */
public class ResultsListToPagination<T> {
    private String statusCode;
    private String statusStr;
    private PageBean<T> data;

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public PageBean<T> getData() {
        return data;
    }

    /**
     * One page: its rows in objects (the wallet records come in list) and whether it is the last.
     */
    public static class PageBean<T> {
        private List<T> objects;
        private List<T> list;
        private boolean lastPage;

        public List<T> getObjects() {
            return objects;
        }

        public List<T> getList() {
            return list;
        }

        public boolean isLastPage() {
            return lastPage;
        }
    }
}
