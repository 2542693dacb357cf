/*
 * A single callback whose params is a plain Object, so the page casts it itself.
 */
package com.example.administrator.learningdrops.listener;

/**
 * An event the pager's host passes on to a page.
 */
public interface PagerEventListener {

    void onPagerEvent(Object params);
}
