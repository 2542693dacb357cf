// Stand-in for SmartRefreshLayout: pull to refresh on the support SwipeRefreshLayout.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.d.c;

public class SmartRefreshLayout extends SwipeRefreshLayout implements h {
    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the listener called with this layout when the user pulls to refresh. */
    public void a(final c listener) {
        setOnRefreshListener(listener == null ? null : new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.b(SmartRefreshLayout.this);
            }
        });
    }

    /** Whether a refresh is showing. */
    public boolean n() {
        return isRefreshing();
    }

    /** Ends the refresh that is showing. */
    public void l() {
        setRefreshing(false);
    }
}
