// Stand-in for AMap navigation: the travel mode of a route.
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
