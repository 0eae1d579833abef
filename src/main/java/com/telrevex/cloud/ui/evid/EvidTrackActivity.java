/*
 * Shows the recorded position track of one evidence item on a Baidu map. initViews sets up the map
 * and one shared reverse geocoder, hides both address panels and passes the "index" extra to
 * loadTrack. loadTrack fetches the positions. When EvidenceUploader.isSupported() and the server
 * reports mapType 1, requestRoadTrack first sends them to a conversion service and uses the
 * converted points; otherwise LocationHelper.setCoordType(mapType) is applied and the raw points
 * are used. drawTrack places markers, a polyline and up to two reverse geocode lookups whose
 * results fill the start and end panels, and onDestroy releases the geocoder and the map view.
 */
package com.telrevex.cloud.ui.evid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.TimeUtils;

import butterknife.BindView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.telrevex.cloud.EvidenceUploader;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;

public class EvidTrackActivity extends BaseActivity {
    @BindView(R.id.map_view)
    MapView mMapView;

    @BindView(R.id.fl_start)
    View mFlStart;
    @BindView(R.id.tv_start_tips)
    TextView mTvStartTips;
    @BindView(R.id.tv_start_latLng)
    TextView mTvStartLatlng;
    @BindView(R.id.tv_start_address)
    TextView mTvStartAddress;

    @BindView(R.id.fl_end)
    View mFlEnd;
    @BindView(R.id.tv_end_tips)
    TextView mTvEndTips;
    @BindView(R.id.tv_end_latLng)
    TextView mTvEndLatlng;
    @BindView(R.id.tv_end_address)
    TextView mTvEndAddress;

    /**
     * One coder serves every lookup in drawTrack, and its single listener routes results by
     * location.
     */
    private GeoCoder geoCoder;
    private BaiduMap baiduMap;
    /**
     * Last point of a multi-point track, kept so the geocoder listener can tell the end result
     * from the start one; it stays null for a one-point track.
     */
    private LatLng endPoint;

    @Override
    protected int getLayoutId() {
        return R.layout.evid_track_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        baiduMap = mMapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                LatLng latLng = result.getLocation();
                // A result without a location is ignored and leaves the panels as they were.
                if (latLng == null) return;

                String address = result.getAddress()
                        + "\n"
                        + result.getSematicDescription();
                double latitude = latLng.latitude;
                double longitude = latLng.longitude;
                // Both lookups share this one listener, so each result is routed by its location.
                // A match with endPoint fills the end panel while it is still hidden, and anything
                // else fills the start panel. With a single point endPoint stays null, so that
                // result always lands in the start panel.
                if (endPoint != null
                        && mFlEnd.getVisibility() != View.VISIBLE
                        && TimeUtils.isEqual(endPoint.latitude, latitude)
                        && TimeUtils.isEqual(endPoint.longitude, longitude)) {
                    // Coordinates print with six decimals and a full-width comma, so 30.5 and
                    // 114.3 become "30.500000，114.300000".
                    mTvEndLatlng.setText(String.format(Locale.CHINA, "%f，%f", latitude, longitude));
                    mTvEndAddress.setText(address);
                    mFlEnd.setVisibility(View.VISIBLE);
                } else {
                    mTvStartLatlng.setText(String.format(Locale.CHINA, "%f，%f", latitude, longitude));
                    mTvStartAddress.setText(address);
                    mFlStart.setVisibility(View.VISIBLE);
                }
            }
        });

        // The panels stay hidden until their geocode result arrives, so an empty track or a lookup
        // with no location shows no panel.
        mFlStart.setVisibility(View.GONE);
        mFlEnd.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The evidence id is read as a string and passed unchanged to getPositionMsg.
        String index = intent.getStringExtra("index");
        loadTrack(index);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        geoCoder.destroy();
        mMapView.onDestroy();
    }

    private void loadTrack(String index) {
        EvidApi api = RetrofitClient.getService(EvidApi.class);
        api.getPositionMsg(index)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        // mapType arrives as a JSON number and is truncated to int, so 1.0 becomes
                        // 1.
                        int mapType = (int) getJsonDouble(response, "mapType");
                        if (EvidenceUploader.isSupported()
                                && mapType == 1) {
                            //先转换GPS坐标再绘制轨迹
                            requestRoadTrack(response);
                            return;
                        }
                        // In every other case the coordinate type is set from mapType and the raw
                        // points are drawn as they are.
                        LocationHelper.setCoordType(mapType);
                        ArrayList<LatLng> latLngs = new ArrayList<>();
                        // Each element must be an object with latitude and longitude. They become
                        // points in list order, which is also the drawing order of the polyline.
                        JsonArray array = response.getAsJsonArray("position");
                        for (int i = 0; i < array.size(); i++) {
                            JsonObject obj = array.get(i).getAsJsonObject();
                            double latitude = getJsonDouble(obj, "latitude");
                            double longitude = getJsonDouble(obj, "longitude");
                            latLngs.add(new LatLng(latitude, longitude));
                        }
                        drawTrack(latLngs);
                    }
                });
    }

    /**
     * Null or empty lists draw nothing. One point gets a single marker and one lookup for the
     * start panel. Two or more points get start and end markers, two lookups and a polyline
     * through all points. endPoint is set before the lookups start so the listener can match the
     * end result.
     */
    private void drawTrack(ArrayList<LatLng> points) {
        int count = points == null ? 0 : points.size();
        if (count == 0) return;

        if (count == 1) {
            LatLng point = points.get(0);
            moveCamera(point);
            mTvStartTips.setText("参考位置：");
            addMarker(point, R.mipmap.icon_gcoding);
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
        } else if (count > 1) {
            LatLng start = points.get(0);
            endPoint = points.get(count - 1);
            // Only the camera target changes; the zoom level is left as it is.
            moveCamera(start);
            mTvStartTips.setText("参考起点：");
            mTvEndTips.setText("参考终点：");
            addMarker(start, R.mipmap.icon_st);
            addMarker(endPoint, R.mipmap.icon_en);
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(start));
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(endPoint));

            // The line has width 10, and 0xFF0000FF is ARGB for opaque blue.
            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(10)
                    .color(0xFF0000FF)
                    .points(points);
            baiduMap.addOverlay(polylineOptions);
        }
    }

    /**
     * Each call adds a separate overlay; nothing here removes earlier markers.
     */
    private void addMarker(LatLng point, int icon) {
        BitmapDescriptor stPoint = BitmapDescriptorFactory.fromResource(icon);
        MarkerOptions stOptions = new MarkerOptions()
                .position(point)
                .icon(stPoint);
        baiduMap.addOverlay(stOptions);
    }

    private void moveCamera(LatLng point) {
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(point);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Builds the request as "lng,lat" pairs joined by ";", with longitude first. For points (30.5,
     * 114.3) and (30.6, 114.4) the loop yields ";114.3,30.5;114.4,30.6", and substring(1) drops
     * the leading separator. The empty check guards substring, which would throw on an empty
     * string.
     */
    private void requestRoadTrack(JsonObject response) {
        JsonArray array = response.getAsJsonArray("position");
        int count = array.size();
        if (count == 0) return;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            JsonObject obj = array.get(i).getAsJsonObject();
            double lat = ResponseObserver.getJsonDouble(obj, "latitude");
            double lng = ResponseObserver.getJsonDouble(obj, "longitude");
            sb.append(";").append(lng).append(",").append(lat);
        }
        RetrofitClient.getService(ApiService.class)
                .convertCoords(sb.substring(1))
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        // The answer gives x as longitude and y as latitude, and the converted
                        // points are drawn in the order they are returned.
                        JsonArray result = response.getAsJsonArray("result");
                        ArrayList<LatLng> points = new ArrayList<>();
                        for (int i = 0; i < result.size(); i++) {
                            JsonObject obj = result.get(i).getAsJsonObject();
                            double lat = ResponseObserver.getJsonDouble(obj, "y");
                            double lng = ResponseObserver.getJsonDouble(obj, "x");
                            points.add(new LatLng(lat, lng));
                        }
                        drawTrack(points);
                    }
                });
    }
}
