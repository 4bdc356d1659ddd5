// Stand-in for huanghaibin CalendarView (com.haibin:calendarview, not served by any registry): a plain month grid with the calls the module makes.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

public class CalendarView extends GridLayout {
    private int minYear = 1971, minMonth = 1, minDay = 1, maxYear = 2055, maxMonth = 12, maxDay = 31;
    private int year, month, selectedDay;
    private int itemHeight = 120;
    private int schemeColor = Color.BLUE, selectedTextColor = Color.WHITE, lunarColor = Color.TRANSPARENT;
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarSelectListener calendarSelectListener;

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(7);
        java.util.Calendar now = java.util.Calendar.getInstance();
        year = now.get(java.util.Calendar.YEAR);
        month = now.get(java.util.Calendar.MONTH) + 1;
        selectedDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        build();
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        this.minYear = minYear;
        this.minMonth = minMonth;
        this.minDay = minDay;
        this.maxYear = maxYear;
        this.maxMonth = maxMonth;
        this.maxDay = maxDay;
    }

    public void setCalendarItemHeight(int height) {
        itemHeight = height;
        build();
    }

    public void setSchemeColor(int schemeColor, int selectedTextColor, int lunarColor) {
        this.schemeColor = schemeColor;
        this.selectedTextColor = selectedTextColor;
        this.lunarColor = lunarColor;
        build();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        calendarSelectListener = listener;
    }

    public void scrollToCalendar(int year, int month, int day) {
        boolean monthChanged = year != this.year || month != this.month;
        this.year = year;
        this.month = month;
        select(day, false);
        if (monthChanged && monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    public void scrollToPre() {
        moveMonth(-1);
    }

    public void scrollToNext() {
        moveMonth(1);
    }

    private void moveMonth(int delta) {
        int index = year * 12 + month - 1 + delta;
        year = index / 12;
        month = index % 12 + 1;
        build();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    private void select(int day, boolean isClick) {
        selectedDay = day;
        build();
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        if (calendarSelectListener == null) {
            return;
        }
        long key = year * 10000L + month * 100L + day;
        if (key < minYear * 10000L + minMonth * 100L + minDay || key > maxYear * 10000L + maxMonth * 100L + maxDay) {
            calendarSelectListener.onCalendarOutOfRange(calendar);
        } else {
            calendarSelectListener.onCalendarSelect(calendar, isClick);
        }
    }

    private void build() {
        removeAllViews();
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int blanks = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int i = 0; i < blanks + days; i++) {
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setMinimumHeight(itemHeight);
            int day = i - blanks + 1;
            if (day > 0) {
                cell.setText(String.valueOf(day));
                boolean selected = day == selectedDay;
                cell.setBackgroundColor(selected ? schemeColor : lunarColor);
                cell.setTextColor(selected ? selectedTextColor : Color.DKGRAY);
                cell.setOnClickListener(v -> select(day, true));
            }
            LayoutParams lp = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
            lp.width = 0;
            addView(cell, lp);
        }
    }
}
