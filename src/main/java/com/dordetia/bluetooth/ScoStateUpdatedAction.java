package com.dordetia.bluetooth;

public class ScoStateUpdatedAction {
	
	public static String getAction() {
		return "android.media.ACTION_SCO_AUDIO_STATE_UPDATED";
	}

}
