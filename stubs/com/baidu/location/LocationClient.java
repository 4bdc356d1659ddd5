// Stand-in for the Baidu location SDK (not served by any registry): hands on the fixes of android.location's
// GPS provider, in Baidu's BD-09 coordinates when "bd09ll" is asked for (WGS-84 -> GCJ-02 with the app's PositionUtil -> BD-09), as the SDK does.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.dordetia.jsoa.gps.Gps;
import com.dordetia.jsoa.gps.PositionUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final LocationListener gpsListener = this::onLocation;

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(option.scanSpan, 1000), 0,
                    gpsListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // no location permission: no fixes, as with the SDK
        }
    }

    public void stop() {
        locationManager.removeUpdates(gpsListener);
    }

    private void onLocation(Location location) {
        double lat = location.getLatitude(), lon = location.getLongitude();
        if (!"wgs84".equals(option.coorType) && !PositionUtil.outOfChina(lat, lon)) {
            Gps gcj = PositionUtil.transform(lat, lon);
            lat = gcj.getWgLat();
            lon = gcj.getWgLon();
        }
        if ("bd09ll".equals(option.coorType)) {
            double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * Math.PI * 3000.0 / 180.0);
            double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * Math.PI * 3000.0 / 180.0);
            lon = z * Math.cos(theta) + 0.0065;
            lat = z * Math.sin(theta) + 0.006;
        }
        BDLocation fix = new BDLocation(lat, lon);
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(fix);
        }
    }
}
