/*
 * Declares an empty FragmentActivity subclass with no behaviour of its own.
 */
package com.dordetia.jsoa.activity.video;

import androidx.fragment.app.FragmentActivity;

public class VideosoftActivity extends FragmentActivity {

}
