// Plain stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap; not served by any registry): takes the map type, overlays and
// status it is given; nothing is drawn.
package com.baidu.mapapi.map;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;

    public void setMapType(int mapType) {
    }

    public void addOverlay(OverlayOptions options) {
    }

    public void clear() {
    }

    public void setMapStatus(MapStatusUpdate update) {
    }
}
