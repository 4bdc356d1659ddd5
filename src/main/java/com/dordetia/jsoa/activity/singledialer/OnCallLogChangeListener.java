package com.dordetia.jsoa.activity.singledialer;

public interface OnCallLogChangeListener {
    void onCallLogChange();
}
