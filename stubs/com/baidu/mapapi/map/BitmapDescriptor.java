// Plain stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor; not served by any registry): the image of a marker.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
