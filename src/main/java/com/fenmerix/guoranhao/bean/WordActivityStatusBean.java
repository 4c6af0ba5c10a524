/*
 * Word activity status: its picture plus start and end times, kept as text with no date parsing
 * here.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 集字活动状态
 */
public class WordActivityStatusBean {

    private String actPic;
    private String startTime;
    private String endTime;

    public String getActPic() {
        return actPic;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
