/*
 * A pager page that passes ViewPager visibility changes to onVisibilityChanged. While the page has
 * a name, it also sends the analytics agent one page-start and one page-end for each stretch of
 * visibility. The visible flag remembers the last hint, so a repeated hint sends nothing.
 * onAttachToContext is a hook that subclasses can override to run on attach.
 */
package com.example.administrator.shawbeframe.frg;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Page of a ViewPager: onVisibilityChanged follows the pager's user-visible hint, and a page name
 * set with setPageName is timed by the analytics agent while the page is visible.
 */
public class ModulePagerFragment extends ModuleFragment {
    private String pageName;
    /**
     * The last value passed to onVisibilityChanged. It keeps page start and page end calls paired.
     */
    private boolean visible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    protected void onAttachToContext(Context context) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can set the hint before the page's view exists, so viewReused is false on that
        // first call.
        onVisibilityChanged(isVisibleToUser, getView() != null);
    }

    /**
     * @param viewReused whether the page's view already exists
     */
    public void onVisibilityChanged(boolean isVisibleToUser, boolean viewReused) {
        // Example: hints true, true, false send one onPageStart and then one onPageEnd. With no
        // page name set, only the flag is updated.
        if (pageName != null && visible != isVisibleToUser) {
            if (isVisibleToUser) MobclickAgent.onPageStart(pageName);
            else MobclickAgent.onPageEnd(pageName);
        }
        visible = isVisibleToUser;
    }

    public void setPageName(String pageName) {
        // If the page is already visible when it gets its first name, the start was skipped
        // earlier, so it is sent here. The later onPageEnd then has a start to match.
        if (visible && this.pageName == null) MobclickAgent.onPageStart(pageName);
        this.pageName = pageName;
    }
}
