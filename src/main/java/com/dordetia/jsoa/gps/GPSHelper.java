/*
 * Wraps a Baidu LocationClient in a process-wide singleton. Once started from an Activity, it
 * converts each received fix from bd09 coordinates to WGS-84 through PositionUtil, stores it in
 * the shared GPSDataModel and then notifies GPSMessengerService.instance. start must run first,
 * because it assigns sp, which InitLocation and updateLocation read. unregisterLocationUpdate
 * stops the client and drops the singleton, so the next getInstance builds a fresh helper.
 */
package com.dordetia.jsoa.gps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * gps管理类
 * @ClassName: GPSHelper 
 */
public class GPSHelper{
    

	/**
	 * Null until start creates it; while it is non-null, a later start call only logs.
	 */
	public LocationClient mLocationClient;
	private MyLocationListener listener;
	private static final String TAG = "GPSHelper";
	
	/**
	 * Set by requestLocation and cleared by unregisterLocationUpdate; it does not start or stop
	 * the client.
	 */
	private boolean isStart = false;
	private static GPSHelper gpsProvider;
	/**
	 * Assigned only in start, so the other methods that read it need start to have run.
	 */
	private SharedPreferences sp;
	private GPSDataModel gpsDataModel = null;

	private GPSHelper() {
		gpsDataModel = GPSDataModel.getInstance();
	}

	public void start(Activity activity) {

		sp = activity.getSharedPreferences(
				"com.dordetia.jsoa_preferences",Context.MODE_PRIVATE);
		// When "haveBDGPSCom" is true, start creates no client and no fixes arrive.
		boolean b = sp.getBoolean("haveBDGPSCom", false);
		if (!b) {
			if (null == mLocationClient) {
				mLocationClient = new LocationClient(activity
						.getApplicationContext());
				listener = new MyLocationListener();
				mLocationClient.registerLocationListener(listener); // 注册监听函数
				// Options are applied before start so the first scan already uses the configured
				// interval.
				InitLocation(); // location
				mLocationClient.start();
			} else {
				GPSLog.d(TAG, "no need to start");
			}
		}

	}
	/**
	 * 单例initial
	 * @return
	 * @return: GPSHelper
	 */
	synchronized public static GPSHelper getInstance() {
		// The method is synchronized, so concurrent first calls still create one instance.
		if (gpsProvider == null) {
			gpsProvider= new GPSHelper();
		}
		return gpsProvider;
	}
	
	public class MyLocationListener implements BDLocationListener{

        @Override
        public void onReceiveLocation(BDLocation location) {
           updateLocation(location);
        }

        @Override
        public void onReceivePoi(BDLocation location) {
        }
	}
	
	private void InitLocation(){
		LocationClientOption option = new LocationClientOption(); 
		option.setOpenGps(true);//打开gps
        option.setCoorType("bd09ll");     //设置坐标类型
        // 获取GPS时间间隔（秒）
        int span = Integer.valueOf(sp.getString("gpstimespace", "5")).intValue();
        option.setScanSpan(span*1000);
        
        mLocationClient.setLocOption(option);
		
	}
	
	/**
	 * Remove the locider listener
	 */
	public void unregisterLocationUpdate() {
		isStart = false;
		
		GPSLog.d(TAG, "unregisterLocationUpdate");
		if(null != mLocationClient && null != listener){
			GPSLog.d(TAG, "mLocationClient.stop()");
			mLocationClient.unRegisterLocationListener(listener);
			mLocationClient.stop();
			
			// With "isHoldGps" false, stopping zeroes the stored position, which sendGPS then
			// treats as no fix and does not send.
			boolean isHoldGps = sp.getBoolean("isHoldGps", true);
			if(isHoldGps == false){
				gpsDataModel.lat = 0;
				gpsDataModel.lon = 0;
			}
			
			// Only cleared when a client existed; the next getInstance returns a new helper with
			// no client, so start builds one again.
			gpsProvider = null;
		}else{
			GPSLog.d(TAG, " (mLocationClient != null:" + (mLocationClient != null) + ", listener != null:" + (listener != null));
		}
	}

	/**
	 * Request an update
	 */
	public void requestLocation() {
		try {
			if (!isStart) {
				isStart = true;
				GPSLog.d(TAG, "start gps service");
			}
		} catch (Exception e) {
			GPSLog.d(TAG, "request location error" + e.toString());
		}

	}

	

	private void updateLocation(BDLocation loc) {

		Gps gps = PositionUtil.bd09_To_Gps84(loc.getLatitude(), loc.getLongitude());
		
		// 获取是否保持上次的经纬度值
				boolean isHoldLatLon = sp.getBoolean("isHoldGps", true);
				
				if (isHoldLatLon) {
					// 如果计算出来的经纬度是小于 1 则表示经纬度不是真实值 ， 丢弃
					if (gps.getWgLat() < 1 && gps.getWgLon() < 1) {
						return;
					}
				}
		
		gpsDataModel.lat = gps.getWgLat();
		gpsDataModel.lon = gps.getWgLon();

		GPSLog.d(TAG, "current lat change to：" + loc.getLatitude());
		GPSLog.d(TAG, "current lon change to：" + loc.getLongitude());

		GPSLog.d(TAG, "current lat change to：" + gpsDataModel.lat);
		GPSLog.d(TAG, "current lon change to：" + gpsDataModel.lon);
		
		// Dereferences the static instance directly, so GPSMessengerService.init must have run and
		// not been undone by uninit.
		GPSMessengerService.instance.fireClientUpdateAction();
	}

}
