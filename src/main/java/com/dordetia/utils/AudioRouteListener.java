/*
 * Callback contract that tells listeners which output call audio now uses: the earpiece, the
 * speaker or Bluetooth.
 */
package com.dordetia.utils;

/**
 * 音频通道切换监听
 */

public interface AudioRouteListener {

	public enum AudioRoute{
		EARPIECE,
		SPEAKER,
		BLUETOOTH
	}

	public void onRouteChanged(AudioRoute audioRoute);


}
