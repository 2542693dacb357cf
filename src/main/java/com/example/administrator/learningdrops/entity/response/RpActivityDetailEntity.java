/*
 * Adds the activity payload, under the key data, to the inherited code and message.
 */
package com.example.administrator.learningdrops.entity.response;

/** Answer of the activity detail (code 42). */
public class RpActivityDetailEntity extends BaseEntity {
    private ActivityDetailEntity data;

    public ActivityDetailEntity getData() {
        return data;
    }
}
