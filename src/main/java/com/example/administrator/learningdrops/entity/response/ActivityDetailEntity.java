/*
 * Holds the activity detail payload: the activity's text, prices, popularity, contact phone,
 * status, time span, address and pictures, the requesting user's collected flag, and its priced
 * check items. Fields are only read through getters, and nothing here sets or checks them.
 */
package com.example.administrator.learningdrops.entity.response;

import com.example.administrator.learningdrops.entity.CheckEntity;

import java.util.List;

/** An activity with its check items. */
public class ActivityDetailEntity {
    private String activityName;
    private String activityDesc;
    /**
     * These are activity-level prices. They are separate from the per-item prices inside
     * checkList.
     */
    private double sellingPrice;
    private double marketPrice;
    private int popularity;
    private String phone;
    /** 0 not open, 1 in progress, 2 expired. */
    private int status;
    /** "yyyy-MM-dd HH:mm:ss". */
    private String startTime;
    private String endTime;
    private String address;
    private List<String> imgList;
    /** 1 when the requesting user collected it. */
    private int collect;
    /**
     * Each entry is a separate priced option, with its own id, name, selling price and market
     * price.
     */
    private List<CheckEntity> checkList;

    public String getActivityName() {
        return activityName;
    }

    public String getActivityDesc() {
        return activityDesc;
    }

    public double getSellingPrice() {
        return sellingPrice;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public int getPopularity() {
        return popularity;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getAddress() {
        return address;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public int getCollect() {
        return collect;
    }

    public List<CheckEntity> getCheckList() {
        return checkList;
    }
}
