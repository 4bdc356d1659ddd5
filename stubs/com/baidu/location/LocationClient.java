// Stand-in for the Baidu location SDK (not served by any registry): hands on the fixes of android.location's
// GPS provider, in Baidu's BD-09 coordinates when "bd09ll" is asked for (WGS-84 -> GCJ-02 -> BD-09), as the SDK does.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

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
        if (!"wgs84".equals(option.coorType)) {
            double[] gcj = toGcj02(lat, lon);
            lat = gcj[0];
            lon = gcj[1];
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

    private static double[] toGcj02(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[] {lat, lon};
        }
        double a = 6378245.0, ee = 0.00669342162296594323, x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI, magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * Math.sqrt(magic)) * Math.PI);
        dLon = (dLon * 180.0) / (a / Math.sqrt(magic) * Math.cos(radLat) * Math.PI);
        return new double[] {lat + dLat, lon + dLon};
    }
}
