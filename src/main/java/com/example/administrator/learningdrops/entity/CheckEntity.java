/*
 * Holds one check item of an activity: an id, a name, and its selling and market prices. The
 * fields are only read here, and nothing in this class sets them.
 */
package com.example.administrator.learningdrops.entity;

/** A check item (a priced option) of an activity. */
public class CheckEntity {
    private int id;
    private String name;
    private double sellingPrice;
    private double marketPrice;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getSellingPrice() {
        return sellingPrice;
    }

    public double getMarketPrice() {
        return marketPrice;
    }
}
