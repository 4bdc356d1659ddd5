/*
 * Exercises PlaybackTimeBar with a fixed timestamp. It sets the bar's time of day and the day's
 * start, shows the scrolled time as HH:mm:ss in a label, and, after layout, moves the label next
 * to the bar's position.
 */
package com.prinora.hk.monitor.activity;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.base.BaseActivity;
import com.prinora.hk.monitor.utils.DateUtils;
import com.prinora.hk.monitor.utils.DisplayUtils;
import com.prinora.hk.monitor.utils.LogUtils;
import com.prinora.hk.monitor.widget.PlaybackTimeBar;

import java.util.Calendar;
import java.util.Date;

public class TestActivity extends BaseActivity {


    private PlaybackTimeBar timeBar;
    private TextView tvPlayTime;
    private RelativeLayout rlPlayTime;

    @Override
    protected int setLayout() {
        return R.layout.activity_test;
    }

    @Override
    protected void setView() {
        rlPlayTime = findViewById(R.id.rl_play_time);
        tvPlayTime = findViewById(R.id.tv_play_time);
        timeBar = findViewById(R.id.history_time_bar);
        Calendar calendar = Calendar.getInstance();
        // The time is read in the device's default time zone.
        calendar.setTime(new Date(156464846));
        // Milliseconds since local midnight, built in int; the maximum of 86 399 000 fits. For
        // 10:05:30, this gives 36 000 000 + 300 000 + 30 000 = 36 330 000.
        int ho = calendar.get(Calendar.HOUR_OF_DAY) * 3600 * 1000;
        int min = calendar.get(Calendar.MINUTE) * 60 * 1000;
        int sec = calendar.get(Calendar.SECOND) * 1000;
        long hms = ho + min + sec;

        timeBar.setNowTime(hms);
        // Only minutes and seconds in milliseconds, the time within the hour; for 10:05:30, this
        // is 330 000.
        timeBar.setNowSecond(min + sec);
        // Subtracting the time of day leaves the start of that local day, plus any leftover
        // milliseconds, since hms drops them.
        long currentDate = calendar.getTimeInMillis() - hms;
        timeBar.setCurrentDate(currentDate);
        timeBar.setOnScrollListener(new PlaybackTimeBar.OnScrollListener() {
            @Override
            public void onScrollChanged(PlaybackTimeBar timeBar, long roundSecond, long dateSecond) {
                //设置播放时间
                tvPlayTime.setText(DateUtils.formatTime(dateSecond, "HH:mm:ss"));
            }

            @Override
            public void onStartDragScroll(PlaybackTimeBar timeBar) {

            }

            @Override
            public void onStopDragScroll(PlaybackTimeBar timeBar) {

            }

            @Override
            public void onStartZoom(PlaybackTimeBar timeBar) {

            }

            @Override
            public void onStopZoom(PlaybackTimeBar timeBar) {

            }
        });
        refTimeBar();
    }

    private void refTimeBar() {
        // Posting runs the measurement after layout; before that, getHeight and the bar's
        // distances are not yet set.
        timeBar.post(new Runnable() {
            @Override
            public void run() {
                timeBar.updateScrollY();
                int top = timeBar.getTopDistance();
                int left = timeBar.getLeftDistance() + DisplayUtils.dip2px(18);
                int height = rlPlayTime.getHeight();
                LogUtils.d(top + "--" + left + "--" + height);

                // Centres the label vertically on the bar's top distance; for example, top 300 and
                // height 40 give y = 280.
                rlPlayTime.setY(top - height / 2f);

                // The label sits 18 dp to the right of the bar's left distance.
                tvPlayTime.setX(left);
            }
        });
    }
}
