/*
 * Holds a date value, its description and a list of time frame strings, filled in either through
 * one of the constructors or through the setters.
 */
package com.fenmerix.guoranhao.bean;

import java.util.ArrayList;

public class PreSendTimeBean {

    private String dateTime;
    private String dateDesc;
    private ArrayList<String> timeFrameList;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateDesc() {
        return dateDesc;
    }

    public void setDateDesc(String dateDesc) {
        this.dateDesc = dateDesc;
    }

    public ArrayList<String> getTimeFrameList() {
        return timeFrameList;
    }

    public void setTimeFrameList(ArrayList<String> timeFrameList) {
        this.timeFrameList = timeFrameList;
    }

    /**
     * Leaves timeFrameList null, so a caller reading the list must check for null or set it later.
     */
    public PreSendTimeBean(String dateTime, String dateDesc) {
        this.dateTime = dateTime;
        this.dateDesc = dateDesc;
    }

    /**
     * Leaves both date strings null; the list is kept by reference, so later changes to the passed
     * list show up here.
     */
    public PreSendTimeBean(ArrayList<String> timeFrameList) {
        this.timeFrameList = timeFrameList;
    }

    public PreSendTimeBean(String dateTime, String dateDesc, ArrayList<String> timeFrameList) {
        this.dateTime = dateTime;
        this.dateDesc = dateDesc;
        this.timeFrameList =    timeFrameList;
    }

    /**
     * Leaves every field null, to be filled in through the setters.
     */
    public PreSendTimeBean() {
    }

}
