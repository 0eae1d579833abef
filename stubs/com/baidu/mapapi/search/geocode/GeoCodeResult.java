// Plain stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.GeoCodeResult; not served by any registry): never produced, as the app only
// asks reverse lookups.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
