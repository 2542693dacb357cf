// Stand-in for the AMap map SDK: a named place at a coordinate.
package com.amap.api.maps.model;

public class Poi {
    private final String name;
    private final LatLng latLng;
    private final String poiId;

    public Poi(String name, LatLng latLng, String poiId) {
        this.name = name;
        this.latLng = latLng;
        this.poiId = poiId;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
