// Plain stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdate; not served by any registry): a change of map status.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    MapStatusUpdate() {
    }
}
