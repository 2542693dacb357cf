/*
 * Adds the course under details, plus the collected flag, which is a boolean here rather than the
 * int collect of the activity detail.
 */
package com.example.administrator.learningdrops.entity.response;

/** Answer of the course detail (code 3). */
public class RpCurriculumDetailEntity extends BaseEntity {
    private CurriculumDetailEntity details;
    private boolean collect;

    public CurriculumDetailEntity getDetails() {
        return details;
    }

    /** Whether the requesting user collected the course. */
    public boolean isCollect() {
        return collect;
    }
}
