/*
 * Carries a call's media flags: a state code plus held, muted, speaker, audio, video and
 * recording. They move between components as a Parcelable. The Parcel constructor must read values
 * in exactly the order writeToParcel writes them. Booleans travel as the ints 1 and 0.
 */
package com.dordetia.jsoa.activity.singledialer.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaState implements Parcelable{
	public int state = -1;
	public boolean held = false;
	public boolean muted = false;
	public boolean speakerOn = false;
	public boolean audioEnabled = true;
	public boolean videoEnabled = true;
	public boolean recording = false;

	public MediaState() {
	}

	/**
	 * Reads the seven ints in write order. A boolean comes back true only for exactly 1, so any
	 * other int becomes false.
	 */
	public MediaState(Parcel res) {
		state = res.readInt();
		held = res.readInt() == 1;
		muted = res.readInt() == 1;
		speakerOn = res.readInt() == 1;
		audioEnabled = res.readInt() == 1;
		videoEnabled = res.readInt() == 1;
		recording = res.readInt() == 1;
	}

	public static final Parcelable.Creator<MediaState> CREATOR = new Parcelable.Creator<MediaState>() {

		@Override
		public MediaState createFromParcel(Parcel source) {

			return new MediaState(source);
		}

		@Override
		public MediaState[] newArray(int size) {

			return new MediaState[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		// For null or any other class, Object.equals compares identity, which cannot match here,
		// so the result is false.
		if (o == null || o.getClass() != MediaState.class) {
			return super.equals(o);
		}
		MediaState ms = (MediaState) o;
		// The state code is not compared, so two objects with different states but the same six
		// flags are equal.
		return ms.speakerOn == speakerOn && ms.held == held && ms.muted == muted && ms.recording == recording && ms.videoEnabled == videoEnabled
				&& ms.audioEnabled == audioEnabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any new field must be added at the same position here and in the Parcel constructor, or
		// every later value is read into the wrong field.
		dest.writeInt(state);
		dest.writeInt(held ? 1 : 0);
		dest.writeInt(muted ? 1 : 0);
		dest.writeInt(speakerOn ? 1 : 0);
		dest.writeInt(audioEnabled ? 1 : 0);
		dest.writeInt(videoEnabled ? 1 : 0);
		dest.writeInt(recording ? 1 : 0);
	}
}
