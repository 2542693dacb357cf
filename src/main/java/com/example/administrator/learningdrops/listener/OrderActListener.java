package com.example.administrator.learningdrops.listener;

/**
 * Implemented by the host activity of the order pager pages.
 */
public interface OrderActListener {
}
