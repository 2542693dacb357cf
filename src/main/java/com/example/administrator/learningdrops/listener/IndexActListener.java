package com.example.administrator.learningdrops.listener;

/**
 * Implemented by the host activity of the index pager pages.
 */
public interface IndexActListener {
}
