// Stand-in for AMap navigation (a navigation host): the route itself is left to the device's map app.
package com.amap.api.navi;

import android.content.Context;

public class AMapNavi {
    private static AMapNavi instance;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null)
            instance = new AMapNavi();
        return instance;
    }

    /** Voice guidance is up to the map app that shows the route, so there is nothing to set here. */
    public void setUseInnerVoice(boolean useInnerVoice) {
    }
}
