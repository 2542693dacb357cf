/*
 * A single no-argument callback through which a page reports that it is ready.
 */
package com.example.administrator.learningdrops.listener;

/**
 * Told when a page is ready.
 */
public interface PagerReadyListener {

    void onPageReady();
}
