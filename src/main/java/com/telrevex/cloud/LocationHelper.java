/*
 * Obtains the device position from every enabled non-passive LocationManager provider,
 * reverse-geocodes each fix on a worker thread, and applies the result on the main thread to one
 * shared LocationInfo before notifying the listener. start resets earlier requests through stop,
 * checks permission and providers, registers for updates and replays the freshest last-known fix.
 * A sequence counter keeps a slower geocode of an older fix from overwriting a newer one.
 * requestLocation and startTipWatcher wrap start with user prompts, and onActivityResult restarts
 * location once the settings screen returns.
 */
package com.telrevex.cloud;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 定位（Android LocationManager + Geocoder）。getLocationInfo() 总是返回对象，未定位时 isValid() 为 false。
 */
public class LocationHelper {

    /** start() 的返回值 */
    public static final int OK = 0;
    public static final int NO_PERMISSION = 1;
    public static final int LOCATION_DISABLED = 2;

    /**
     * Request code for the location settings screen; onActivityResult matches on it.
     */
    private static final int REQUEST_CODE_SETTINGS = 0x4c0c;

    /**
     * A single instance for the helper's whole lifetime, so callers holding it see each new fix in
     * place.
     */
    private final LocationInfo locationInfo = new LocationInfo();
    /**
     * Posts geocoding results back to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * locationSeq counts fixes handed to geocoding, and appliedSeq is the highest of them whose
     * result has been applied.
     */
    private int locationSeq;
    private int appliedSeq;
    private LocationManager locationManager;
    private OnLocationListener listener;
    private Context context;

    public interface OnLocationListener {
        void onLocation(LocationInfo info);
    }

    /** 轨迹坐标的类型（服务端 mapType）；LocationManager 只给 GPS (WGS84) 坐标，这里不用它 */
    public static void setCoordType(int mapType) {
    }

    public int start(Activity activity) {
        return start(activity, null);
    }

    /**
     * 开始定位，每次定位到（地址解析之后）回调 listener。
     * @return OK，或 NO_PERMISSION / LOCATION_DISABLED（此时不会回调）
     */
    @SuppressLint("MissingPermission")
    public int start(Activity activity, OnLocationListener listener) {
        // Removing earlier updates first keeps repeated start calls from registering the listener
        // twice.
        stop();
        this.context = activity.getApplicationContext();
        this.listener = listener;
        // Either fine or coarse permission is enough; NO_PERMISSION is returned only when both are
        // missing, and before any listener is registered.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return NO_PERMISSION;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return LOCATION_DISABLED;
        }
        // getProviders(true) lists only enabled providers; the passive one is dropped because it
        // only relays fixes that other apps request.
        List<String> providers = new ArrayList<>(locationManager.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            return LOCATION_DISABLED;
        }
        Location last = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            // Keeps the newest last-known fix across providers: a GPS fix timed 1000 and a network
            // fix timed 2000 leave the network one.
            if (l != null && (last == null || l.getTime() > last.getTime())) {
                last = l;
            }
            // Updates arrive at most every 5000 ms and only after 10 m of movement, delivered on
            // the main looper.
            locationManager.requestLocationUpdates(provider, 5000, 10, locationListener, Looper.getMainLooper());
        }
        if (last != null) {
            // Replaying the cached fix gives the listener a position before the first live update.
            onLocationChanged(last);
        }
        return OK;
    }

    /**
     * 开始定位；定位服务关闭时请用户打开，结果经 onActivityResult 回来后重新定位。
     */
    public void requestLocation(Activity activity) {
        // Only a disabled service leads to the settings screen; a missing permission returns
        // without any prompt.
        if (start(activity) == LOCATION_DISABLED) {
            ToastUtils.showShortToastText("请开启定位服务");
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_SETTINGS);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SETTINGS) {
            // The listener field is read as the argument before start's stop() clears it, so the
            // same listener is kept after the settings screen.
            start(activity, listener);
        }
    }

    /**
     * 开始定位；无法定位时提示用户。
     */
    public void startTipWatcher(Activity activity) {
        int code = start(activity);
        if (code == NO_PERMISSION) {
            ToastUtils.showShortToastText("定位权限未开启");
        } else if (code == LOCATION_DISABLED) {
            ToastUtils.showShortToastText("请开启定位服务");
        }
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        listener = null;
        // Geocode results already posted to the handler but not yet run are discarded.
        handler.removeCallbacksAndMessages(null);
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    private void onLocationChanged(final Location location) {
        final Context ctx = context;
        // Each fix is numbered here, before its worker starts, so the order in which results reach
        // the handler no longer matters.
        final int seq = ++locationSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Geocoder may do network I/O, so it runs off the main thread.
                final Address address = geocode(ctx, location);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops results older than the last applied one: fixes 1 and 2 are
                        // geocoded, 2 finishes first and sets appliedSeq to 2, then 1 arrives and
                        // is ignored.
                        if (seq <= appliedSeq) {
                            return;
                        }
                        appliedSeq = seq;
                        // Coordinates are updated even when address is null.
                        locationInfo.set(location, address);
                        if (listener != null) {
                            listener.onLocation(locationInfo);
                        }
                    }
                });
            }
        }).start();
    }

    private static Address geocode(Context ctx, Location location) {
        // With no context or no Geocoder backend there is no address, but the fix is still
        // applied.
        if (ctx == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> list = new Geocoder(ctx, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Only the first match is requested, and any exception counts as no address.
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Kept in a field so that stop() can remove exactly the listener that start registered.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LocationHelper.this.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static class LocationInfo {
        private boolean valid;
        private double longitude;
        private double latitude;
        private String address = "";
        private String cityCode = "";

        void set(Location location, Address addr) {
            // valid turns true with the first applied fix and stays true from then on.
            valid = true;
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            // When geocoding fails, the previous address and city remain and are paired with the
            // new coordinates.
            if (addr != null) {
                StringBuilder sb = new StringBuilder();
                // Address lines are joined with no separator; getMaxAddressLineIndex is -1 when
                // there are none, which gives an empty string.
                for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                    if (addr.getAddressLine(i) != null) sb.append(addr.getAddressLine(i));
                }
                address = sb.toString();
                // Holds the locality name as text, and a null locality becomes "".
                cityCode = addr.getLocality() == null ? "" : addr.getLocality();
            }
        }

        public boolean isValid() {
            return valid;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        /** 地址，未解析时为 "" */
        public String getAddress() {
            return address;
        }

        /** 城市（用于按城市查询机构），未解析时为 "" */
        public String getCityCode() {
            return cityCode;
        }
    }
}
