/*
 * Relative layout that reports the soft keyboard showing or hiding by comparing the height it is
 * being measured to with its last laid-out height, and calls the registered listener from
 * onMeasure.
 */
package com.dordetia.jsoa.activity.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

public class KeyboardLayout extends RelativeLayout {
	private IOnKeyboardStateChangedListener mListener;
	public final static byte KEYBOARD_STATE_INIT = -1;  
	public final static byte KEYBOARD_STATE_HIDE = -2;  
	public final static byte KEYBOARD_STATE_SHOW = -3; 
	private int screenHeight,screenWidth;
	public void setOnKeyboardStateChangedListener(
			IOnKeyboardStateChangedListener mListener) {
		this.mListener = mListener;
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	    // The context must be an Activity, or this cast throws; the screen height sets the
	    // quarter-screen threshold used in onMeasure.
	    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
	    screenWidth = display.getWidth();
	    screenHeight = display.getHeight();
	}

	public interface IOnKeyboardStateChangedListener {
		public void onKeyBoardStateChange(int state);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mHeight = View.MeasureSpec.getSize(heightMeasureSpec);
	    int mHeight_ = getHeight();  
	    // Any shrink reports SHOW, but growth reports HIDE only when it is larger than a quarter
	    // of the screen. On a 1920-pixel screen the threshold is 480, so growing from 1000 to 1700
	    // (700 > 480) reports HIDE, while growing from 1000 to 1300 reports nothing.
	    if (mHeight_ > mHeight) { 
		  if (mListener != null) {
			mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
	      } 
	    } else {   
	      if(mHeight_ != mHeight){
	    	if((mHeight - mHeight_)>screenHeight/4){
	    		if (mListener != null) {  
	  	        mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);   
	  	}
	    }  
	   }
	  }
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
