/*
 * Holds a course as the detail answer carries it: name, description, prices, the offering agency,
 * teaching place and coordinates, phone, popularity, sign-up status, stock and images. All fields
 * are read-only through getters.
 */
package com.example.administrator.learningdrops.entity.response;

import java.util.List;

/** A course as the detail screen and the order dialog show it. */
public class CurriculumDetailEntity {
    private String courseName;
    private String courseDesc;
    /**
     * Prices are primitive doubles, so a price the answer leaves unset stays at the field default
     * of 0.0.
     */
    private double sellingPrice;
    private double marketPrice;
    private int agencyId;
    private String agencyName;
    private String agencyDesc;
    private String teachAddr;
    /** Null when the teaching place has no coordinates. */
    private Double teachLat;
    /**
     * Boxed like teachLat, so a missing coordinate stays null instead of turning into 0.0. Check
     * both coordinates for null before using them as a position.
     */
    private Double teachLng;
    private String phone;
    private int popularity;
    /** 1: open for sign-up. */
    private int status;
    private int stock;
    /**
     * A single image string, kept apart from the imgList list.
     */
    private String listImg;
    private List<String> imgList;

    public String getCourseName() {
        return courseName;
    }

    public String getCourseDesc() {
        return courseDesc;
    }

    public double getSellingPrice() {
        return sellingPrice;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public int getAgencyId() {
        return agencyId;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public String getAgencyDesc() {
        return agencyDesc;
    }

    public String getTeachAddr() {
        return teachAddr;
    }

    /**
     * This returns the boxed value, so unboxing it into a double throws NullPointerException when
     * the coordinate is null.
     */
    public Double getTeachLat() {
        return teachLat;
    }

    public Double getTeachLng() {
        return teachLng;
    }

    public String getPhone() {
        return phone;
    }

    public int getPopularity() {
        return popularity;
    }

    public int getStatus() {
        return status;
    }

    public int getStock() {
        return stock;
    }

    public String getListImg() {
        return listImg;
    }

    public List<String> getImgList() {
        return imgList;
    }
}
