/*
 * Month calendar dialog with a year-and-month header, previous and next page buttons and a close
 * button, reporting day taps to an OnCalendarSelectListener. init builds the whole view once, at
 * construction. setLand then chooses either a centered landscape window or a full-width bottom
 * sheet, and records the mode that show reads. In landscape, show opens the window unfocused,
 * applies immersive system UI flags to its decor view, then makes it focusable again.
 */
package com.prinora.hk.monitor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.haibin.calendarview.CalendarView;
import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.utils.DisplayUtils;
import com.prinora.hk.monitor.utils.LogUtils;
import com.prinora.hk.monitor.utils.ScreenUtils;

import java.util.Calendar;

public class CalenderDialog extends Dialog {

    private final String TAG = "CalenderDialog";
    private CalendarView calendarView;
    private TextView tvSelectedYearAndMonth;
    private OnCalendarSelectListener listener;
    private View view;
    /**
     * Set only by setLand, and decides which path show takes.
     */
    private boolean isLand;

    public CalenderDialog(@NonNull Context context) {
        this(context, R.style.Dialog);
    }

    public CalenderDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_calender, null);
        calendarView = view.findViewById(R.id.calendarView);
        tvSelectedYearAndMonth = view.findViewById(R.id.tv_selected_year_and_month);
        ImageView ivPrePage = view.findViewById(R.id.iv_pre_page);
        ImageView ivNextPage = view.findViewById(R.id.iv_next_page);
        ImageView ivClose = view.findViewById(R.id.iv_close);

        Calendar date = Calendar.getInstance();

        // Selectable dates run from 1 January 1970 to 31 December 2070, and the calendar opens
        // scrolled to today.
        calendarView.setRange(1970, 1, 1, 2070, 12, 31);
        calendarView.scrollToCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        calendarView.setCalendarItemHeight(DisplayUtils.dip2px(40f));
        calendarView.setSchemeColor(ContextCompat.getColor(getContext(), R.color.color_16949C), ContextCompat.getColor(getContext(), R.color.color_06121E), ContextCompat.getColor(getContext(), R.color.transparent));
        // java.util.Calendar months are zero-based, hence the +1. Months below 10 are passed as a
        // zero-padded String and the rest as an Integer, so March gives "03" and November gives
        // 11.
        tvSelectedYearAndMonth.setText(getContext().getResources().getString(R.string.year_and_month, date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1 < 10 ? "0" + (date.get(Calendar.MONTH) + 1) : (date.get(Calendar.MONTH) + 1)));

        // Keeps the header in step with the month on screen after paging, using the same
        // zero-padding.
        calendarView.setOnMonthChangeListener((year, month) -> tvSelectedYearAndMonth.setText(getContext().getResources().getString(R.string.year_and_month, year, month < 10 ? "0" + month : month)));

        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
                // A tap on a date outside the 1970 to 2070 range only updates the header, and the
                // listener is not told.
                tvSelectedYearAndMonth.setText(getContext().getResources().getString(R.string.year_and_month, calendar.getYear(), calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()));
            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                LogUtils.d(TAG, calendar.getYear() + "/" + calendar.getMonth() + "/" + calendar.getDay() + isClick);
                tvSelectedYearAndMonth.setText(getContext().getResources().getString(R.string.year_and_month, calendar.getYear(), calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()));
                // Only click selections reach the listener. Selections reported with isClick false
                // just refresh the header.
                if (listener != null) {
                    if (isClick) {
                        listener.onCalendarSelect(calendar);
                    }
                }
            }
        });

        ivPrePage.setOnClickListener(v -> {
            calendarView.scrollToPre();
        });

        ivNextPage.setOnClickListener(v -> {
            calendarView.scrollToNext();
        });

        ivClose.setOnClickListener(v -> dismiss());

        setContentView(view);
    }

    /**
     * month is 1-based here, matching the scroll done in init.
     */
    public void scrollToCalendar(int year, int month, int day) {
        calendarView.scrollToCalendar(year, month, day);
    }

    public void setListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Call before show: it records the orientation flag and, when a window exists, resizes it.
     * Both branches shrink the calendar rows from the 40dp set in init to 32dp.
     */
    public void setLand(boolean land) {
        isLand = land;
        Window window = getWindow();
        if (land) {
            if (window != null) {
                view.setBackgroundResource(R.drawable.bg_dialog_add_preset);
                //日期选择器高度
                calendarView.setCalendarItemHeight(DisplayUtils.dip2px(32f));
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // The landscape window is 46% of the screen width and the screen height less 60dp,
                // so a 2000px-wide screen gives a 920px-wide dialog.
                layoutParams.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.46f);
                layoutParams.height = ScreenUtils.getScreenHeight(getContext()) - DisplayUtils.dip2px(60f);
                window.setAttributes(layoutParams);
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.dialog_animation);
            }
        } else {
            if (window != null) {
                view.setBackgroundResource(R.color.white);
                //日期选择器高度
                calendarView.setCalendarItemHeight(DisplayUtils.dip2px(32f));
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.dialog_animation);
            }
        }
    }

    /**
     * Hides the status and navigation bars and lays content out behind them. The sticky immersive
     * flag lets bars that are swiped in hide again on their own.
     */
    private void fullScreenImmersive(View view) {
        int uiOptions =

                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        view.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void show() {
        if (isLand) {
            // The window stays unfocusable while it is added, and the immersive flags are set on
            // its decor view before focus is allowed back, so the bars stay hidden when the dialog
            // appears.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            fullScreenImmersive(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        } else {
            super.show();
        }
    }

    public interface OnCalendarSelectListener {
        void onCalendarSelect(com.haibin.calendarview.Calendar calendar);
    }

}
