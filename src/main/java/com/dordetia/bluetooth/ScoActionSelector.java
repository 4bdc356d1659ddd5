package com.dordetia.bluetooth;

/**
 * 根据系统版本选择SCO音频状态广播的action：
 * API 14及以上使用ACTION_SCO_AUDIO_STATE_UPDATED，
 * 否则使用SCO_AUDIO_STATE_CHANGED。
 */
public class ScoActionSelector {

	public static String getScoAction() {		
		if (Version2.isAtLeast(14)) {
			return ScoStateUpdatedAction.getAction();
		} else {
			return ScoStateChangedAction.getAction();
		}
	}
}
