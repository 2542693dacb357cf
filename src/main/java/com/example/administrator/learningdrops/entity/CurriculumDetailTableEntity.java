/*
 * An immutable pair that is fixed at construction: the view id that a course-detail tab's row
 * uses, and the title shown on that tab.
 */
package com.example.administrator.learningdrops.entity;

/**
 * One tab of the course detail: the view id its row takes, and its title.
 */
public class CurriculumDetailTableEntity {
    private final int id;
    private final String text;

    public CurriculumDetailTableEntity(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
