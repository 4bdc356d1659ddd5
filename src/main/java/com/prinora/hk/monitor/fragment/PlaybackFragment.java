/*
 * Drives a one-day playback time bar for recorded video. A time of day is held as milliseconds
 * since midnight (hours*3600000 + minutes*60000 + seconds*1000), and the day itself is passed as a
 * midnight timestamp to setCurrentDate. setView starts the bar on today, setTime moves it to
 * another day, and onPlayTime keeps it in step with the playing stream. When a drag ends, the
 * chosen time goes to the host through OnFragmentInteractionListener; clicks go to
 * MonitorPlayActivity, and the zoom buttons change the bar's factor while pressed.
 */
package com.prinora.hk.monitor.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.activity.MonitorPlayActivity;
import com.prinora.hk.monitor.base.BaseFragment;
import com.prinora.hk.monitor.bean.RecordBean;
import com.prinora.hk.monitor.utils.DateUtils;
import com.prinora.hk.monitor.utils.LogUtils;
import com.prinora.hk.monitor.widget.PlaybackTimeBar;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlaybackFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * This is set only when the attached context implements the interface, and it is cleared on
     * detach so no callback reaches a detached host.
     */
    private OnFragmentInteractionListener mListener;
    private TextView tvCalendar;
    private TextView tvPlayTime;
    private Calendar curDate;
    private PlaybackTimeBar timeBar;
    private int factor;
    private RelativeLayout rlPlayback;
    private LinearLayout llNoData;

    public PlaybackFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_playback;
    }

    @Override
    protected void setView(View view) {
        tvCalendar = view.findViewById(R.id.tv_calendar);
        tvPlayTime = view.findViewById(R.id.tv_play_time);

        tvCalendar.setOnClickListener(this);

        tvPlayTime.setText(DateUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss"));

        curDate = Calendar.getInstance();

        // These are the milliseconds in an hour, a minute and a second. For example, 14:05:30
        // gives 14*3600000 + 5*60000 + 30*1000 = 50730000.
        int ms = 3600000;
        int s = 60000;
        int o = 1000;
        int hour = curDate.get(Calendar.HOUR_OF_DAY) * ms;
        int minute = curDate.get(Calendar.MINUTE) * s;
        int second = curDate.get(Calendar.SECOND) * o;
        long time = hour + minute + second;
        // This leaves out the hours, so 14:05:30 gives 330000, the time spent so far in the
        // current hour.
        int timeS = minute + second;

        timeBar = view.findViewById(R.id.history_time_bar);
        timeBar.setNowTime(time);//显示完整24小时的当前时间
        timeBar.setNowSecond(timeS);//动态今日当前时间
        // Subtracting the time already elapsed today gives today's midnight, apart from the
        // sub-second part, which time leaves out.
        timeBar.setCurrentDate(curDate.getTimeInMillis() - time);//获取当前日期
        timeBar.setOnScrollListener(new PlaybackTimeBar.OnScrollListener() {
            @Override
            public void onScrollChanged(PlaybackTimeBar view, long currentScrollTime, long startTime) {
                // Updates the label continuously from the bar's start time while it scrolls.
                tvPlayTime.setText(DateUtils.formatTime(startTime, "HH:mm:ss"));
            }

            @Override
            public void onStartDragScroll(PlaybackTimeBar view) {
            }

            @Override
            public void onStopDragScroll(PlaybackTimeBar view) {
                timeBarStopDragScroll(view);
            }

            @Override
            public void onStartZoom(PlaybackTimeBar view) {

            }

            @Override
            public void onStopZoom(PlaybackTimeBar view) {

            }
        });

        view.findViewById(R.id.iv_after).setOnClickListener(this);
        view.findViewById(R.id.iv_before).setOnClickListener(this);
        view.findViewById(R.id.iv_capture_playback).setOnClickListener(this);
        view.findViewById(R.id.iv_record_playback).setOnClickListener(this);
        view.findViewById(R.id.iv_zoom_in_playback).setOnTouchListener(this);
        view.findViewById(R.id.iv_zoom_out_playback).setOnTouchListener(this);

        rlPlayback = view.findViewById(R.id.rl_playback);
        llNoData = view.findViewById(R.id.ll_no_data);

        // This is a local copy of the bar's zoom factor: onTouch changes it and writes it back.
        factor = timeBar.getFactor();
    }

    private void timeBarStopDragScroll(PlaybackTimeBar view) {
        // The time under the bar when the drag ends becomes the new playback position and is
        // passed to the listener.
        long startTime = view.getPositionTime();
        tvPlayTime.setText(DateUtils.formatTime(startTime, "HH:mm:ss"));
        if (mListener != null) mListener.fmTimeBarStopDragScroll(startTime);
    }

    public void setDateText(String date) {
        tvCalendar.setText(date);
    }

    public void setPlayTime(String playTime){
        tvPlayTime.setText(playTime);
    }

    public void setCloudFile(List<RecordBean.Data.DataBean> dataBeans) {
        // A null list hides the whole playback area. Any non-null list, even an empty one, shows
        // the bar and hides the no-data view.
        if (dataBeans == null) {
            rlPlayback.setVisibility(View.GONE);
            return;
        }

        rlPlayback.setVisibility(View.VISIBLE);
        llNoData.setVisibility(View.GONE);
        timeBar.setCloudFile(dataBeans);
    }

    public void setTime(long timeStamp, boolean today, boolean start) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeStamp));

        int ms = 3600000;
        int s = 60000;
        int o = 1000;
        int hour;
        int minute;
        int second;
        // curDate is fixed at setView time. If the timestamp falls on another day, the bar's "now"
        // becomes 23:59:59 so that the whole day can be reached; on the same day, it is the time
        // of day at setView.
        if (calendar.get(Calendar.YEAR) != curDate.get(Calendar.YEAR) ||
                calendar.get(Calendar.MONTH) != curDate.get(Calendar.MONTH) ||
                calendar.get(Calendar.DAY_OF_MONTH) != curDate.get(Calendar.DAY_OF_MONTH)) {
            hour = 23 * ms;
            minute = 59 * s;
            second = 59 * o;
        } else {
            hour = curDate.get(Calendar.HOUR_OF_DAY) * ms;
            minute = curDate.get(Calendar.MINUTE) * s;
            second = curDate.get(Calendar.SECOND) * o;
        }

        long time = hour + minute + second;
        int timeS = minute + second;

        timeBar.setNowTime(time);//获取当前时间整数
        timeBar.setNowSecond(timeS);//获取当前时间
        // For today, the timestamp is used both as the day value and as the scroll target, and the
        // label reads "今日".
        if (today) {
            timeBar.setCurrentDate(timeStamp);
            timeBar.scrollTimeTo(timeStamp);
            tvCalendar.setText("今日");
        } else {
            if (start) {
                // Subtracts the timestamp's own time of day to get its midnight, then scrolls to
                // the timestamp itself. For 08:30:00, 30600000 is subtracted.
                int h = calendar.get(Calendar.HOUR_OF_DAY) * ms;
                int m = calendar.get(Calendar.MINUTE) * s;
                int s2 = calendar.get(Calendar.SECOND) * o;
                timeBar.setCurrentDate(timeStamp - h - m - s2);
                timeBar.scrollTimeTo(timeStamp);
            } else {
                // Here the timestamp is taken as midnight and the bar scrolls 86399999 ms later,
                // to 23:59:59.999 of that day.
                timeBar.setCurrentDate(timeStamp);
                timeBar.scrollTimeTo(timeStamp + 86399999L);
            }

            // Formats the date as MM-dd. Calendar.MONTH is 0-based, so values below 9 are months 1
            // to 9 and get a zero; MONTH 2 with DATE 5 gives "03-05".
            String date = (calendar.get(Calendar.MONTH) < 9 ? "0" + (calendar.get(Calendar.MONTH) + 1) : calendar.get(Calendar.MONTH) + 1) + "-" +
                    (calendar.get(Calendar.DATE) < 10 ? "0" + calendar.get(Calendar.DATE) : calendar.get(Calendar.DATE));
            tvCalendar.setText(date);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each down or move event shifts the factor by 180000 ms: zoom-in lowers it and zoom-out
        // raises it, so holding and moving changes it repeatedly.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (v.getId() == R.id.iv_zoom_in_playback) {
                    LogUtils.e("licong ++++ " + factor);
                    factor -= 180000;
                }
                if (v.getId() == R.id.iv_zoom_out_playback) {
                    factor += 180000;
                }
                timeBar.setFactor(factor);
        }
        // Consumes every event, so these two views never get click handling.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every click is handed to the host activity's onClick, which decides what to do by view
        // id.
        if (getActivity() != null)
            ((MonitorPlayActivity) getActivity()).onClick(v);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void fmTimeBarStopDragScroll(long startTime);
    }

    /**
     * 回调视频流当前时间
     *
     * @param time
     */
    public void onPlayTime(Calendar time, String date) {
        // The literal '000+08:00' suffix keeps the layout fixed. substring(11, 19) takes HH:mm:ss,
        // so "…T14:05:30.000+08:00" gives "14:05:30".
        String stampStr = DateUtils.formatTime(time.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss.'000+08:00'");
        long stamp = time.getTimeInMillis();

        int ms = 3600000;
        int s = 60000;
        int o = 1000;
        int hour = time.get(Calendar.HOUR_OF_DAY) * ms;
        int minute = time.get(Calendar.MINUTE) * s;
        int second = time.get(Calendar.SECOND) * o;
        // This is the stream's time of day in ms, without milliseconds, so stamp minus this value
        // is close to that day's midnight.
        long timeStamp = hour + minute + second;

        String time1 = stampStr.substring(11, 19);
        // While the user is holding the bar, stream updates leave both the label and the bar
        // position alone.
        if (!timeBar.isDown())
            tvPlayTime.setText(time1);

        // When a date string is given, the bar only scrolls to the stream time. Without one, the
        // stream time becomes the bar's "now" and its day is reset to that midnight.
        if (!TextUtils.isEmpty(date)) {
            if (!timeBar.isDown())
                timeBar.scrollTimeTo2(timeStamp);
        } else {
            timeBar.setNowTime(timeStamp);

            timeBar.setNowSecond(minute + second);
            timeBar.setCurrentDate(stamp - timeStamp);
        }
    }
}
