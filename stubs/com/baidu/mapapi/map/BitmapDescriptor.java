// Plain stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor; not served by any registry): the image of a marker, kept as its resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
