// Plain stand-in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions; not served by any registry): what addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
