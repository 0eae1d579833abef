// Plain stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.GeoCoder; not served by any registry): answers reverse lookups through
// android.location.Geocoder on a worker thread and reports each result on the main thread.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Locale;

public class GeoCoder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Looks the point up with Android's Geocoder on a new thread, unlike Baidu's GeoCoder, which
     * asks Baidu's service; a failed lookup reports the point with an empty address and
     * description instead of an error code.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        if (point == null) return false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = lookUp(point);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGetGeoCoderResultListener l = listener;
                        if (l != null) l.onGetReverseGeoCodeResult(result);
                    }
                });
            }
        }, "GeoCoder").start();
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static ReverseGeoCodeResult lookUp(LatLng point) {
        try {
            Context context = currentApplication();
            if (context != null && Geocoder.isPresent()) {
                List<Address> list = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(point.latitude, point.longitude, 1);
                if (list != null && !list.isEmpty()) {
                    Address address = list.get(0);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        sb.append(address.getAddressLine(i));
                    }
                    String feature = address.getFeatureName();
                    return new ReverseGeoCodeResult(point, sb.toString(),
                            TextUtils.isEmpty(feature) ? "" : feature + "附近");
                }
            }
        } catch (Exception e) {
            // no address for this point: the point alone
        }
        return new ReverseGeoCodeResult(point, "", "");
    }

    private static Context currentApplication() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
