/*
 * Base for order pager fragments: it keeps the host activity as an OrderActListener when the host
 * implements that interface and gives subclasses an empty onPageReady hook, while the visibility
 * and activity-created overrides only defer to the superclass.
 */
package com.example.administrator.learningdrops.base.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.example.administrator.learningdrops.base.BasePagerFragment;
import com.example.administrator.learningdrops.listener.OrderActListener;
import com.example.administrator.learningdrops.listener.PagerReadyListener;

public class OrderBasePagerFragment extends BasePagerFragment implements PagerReadyListener {
    private OrderActListener orderActListener;
    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        // No exception here: a host without OrderActListener leaves the field null, so
        // getOrderActListener can return null.
        if(context instanceof OrderActListener){
            this.orderActListener = (OrderActListener) context;
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser, boolean viewReused) {
        super.onVisibilityChanged(isVisibleToUser, viewReused);
    }

    public OrderActListener getOrderActListener(){
        return this.orderActListener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPageReady() {

    }
}
