/*
 * Holds the live-view controls. Capture, talk, record and the other buttons send their clicks to
 * MonitorPlayActivity. The zoom buttons and the steering wheel send PTZ commands for hkCameraId
 * through SendJSMessageUtils. Zoom sends type 0 when pressed and type 1 when released. The wheel
 * sends a start command (0) when its direction changes and a stop (1) for the last command when no
 * direction is given. The platform group's visibility is stored, so it may be set before the view
 * exists.
 */
package com.prinora.hk.monitor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.constraintlayout.widget.Group;

import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.activity.MonitorPlayActivity;
import com.prinora.hk.monitor.base.BaseFragment;
import com.prinora.hk.monitor.utils.SendJSMessageUtils;
import com.prinora.hk.monitor.video.VideoPlayCallBack;
import com.prinora.hk.monitor.widget.IconTextView;
import com.prinora.hk.monitor.widget.SteeringWheelView;

import java.util.Calendar;

/**
 * 实时
 */
public class RealTimeFragment extends BaseFragment implements View.OnClickListener, VideoPlayCallBack {
    private TextView tvPlatform;

    /**
     * Consumes every event, so the UP that follows a DOWN reaches this listener. Without control
     * permission, the events are swallowed and nothing is sent.
     */
    public class ControlOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isControl == 1) { //只有有云台权限时才能控制
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        controlOnClick(v, 0);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        controlOnClick(v, 1);
                        break;
                }
            }
            return true;
        }
    }

    /**
     * 对讲
     */
    private IconTextView itvTalk;

    /**
     * 录像
     */
    private IconTextView itvRecord;

    private Group platform;

    private String hkCameraId;

    /**
     * 是否有云台控制权限 1-有
     */
    private int isControl = -1;

    /**
     * The last direction command sent, or null when stopped. It is used to send only on changes
     * and to know which command to stop.
     */
    private String nowCommand;

    /**
     * Defaults to 0, which equals View.VISIBLE, until showPlatform is called.
     */
    private int platformVisibility;

    public RealTimeFragment() {
        // Required empty public constructor
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        if (bundle != null) {
            // A missing key gives -1, the same as the field default, so zoom control stays off.
            isControl = bundle.getInt("isControl", -1);
            hkCameraId = bundle.getString("hkCameraId");
        }
    }

    public void setViewSelected(@IdRes int id, boolean selected) {
        // Only valid while the view exists, because requireView throws otherwise.
        requireView().findViewById(id).setSelected(selected);
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_real_time;
    }

    @Override
    protected void setView(View view) {
        platform = view.findViewById(R.id.group_platform);

        view.findViewById(R.id.itv_capture).setOnClickListener(this);
        itvTalk = view.findViewById(R.id.itv_talk);
        itvTalk.setOnClickListener(this);
        itvRecord = view.findViewById(R.id.itv_record);
        itvRecord.setOnClickListener(this);
        view.findViewById(R.id.itv_collecting).setOnClickListener(this);
        view.findViewById(R.id.itv_preset).setOnClickListener(this);
        view.findViewById(R.id.itv_track).setOnClickListener(this);
        view.findViewById(R.id.tv_platform).setOnClickListener(this);

        //放大
        ControlOnTouchListener enlargement = new ControlOnTouchListener();
        view.findViewById(R.id.itv_enlargement).setOnTouchListener(enlargement);
        //缩小
        ControlOnTouchListener shrink = new ControlOnTouchListener();
        view.findViewById(R.id.itv_shrink).setOnTouchListener(shrink);

        // Applies the visibility stored by earlier showPlatform calls.
        platform.setVisibility(platformVisibility);

        SteeringWheelView steeringWheelView = view.findViewById(R.id.steeringWheelView);
        // Only the direction is used; the x and y offsets are ignored.
        steeringWheelView.listener((wheelView, x, y, direction) -> controlling(direction));
        tvPlatform = view.findViewById(R.id.tv_platform);
        tvPlatform.setOnClickListener(this);
    }

    public void uncheck() {
        // itvRecord and itvTalk are assigned together in setView, so checking one guards both.
        if (itvRecord != null) {
            itvRecord.setSelected(false);
            itvTalk.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() != null)
            ((MonitorPlayActivity) getActivity()).onClick(v);
    }

    public void showPlatform(int visibility) {
        platformVisibility = visibility;
        if (platform != null)
            platform.setVisibility(visibility);
    }

    @Override
    public void onRectangle(int startX, int startY, int stopX, int stopY) {

    }

    @Override
    public void onVideoClick() {

    }

    @Override
    public void onLoadOver() {

    }

    @Override
    public void onPlaySuccess() {

    }

    @Override
    public void onPlayFinish() {
        // Clears the record button's selected state when playback ends.
        itvRecord.setSelected(false);
    }

    @Override
    public void onPlayTime(Calendar time) {
    }

    /**
     * 云台操作控制
     *
     * @param view
     * @param type
     */
    private void controlOnClick(View view, int type) {
        // type is passed through unchanged. Views other than the two zoom ids send nothing.
        int id = view.getId();
        if (id == R.id.itv_enlargement) {
            //放大
            SendJSMessageUtils.ptzsControl(hkCameraId, "ZOOM_IN", type);
        } else if (id == R.id.itv_shrink) {
            //缩小
            SendJSMessageUtils.ptzsControl(hkCameraId, "ZOOM_OUT", type);
        }
    }

    /**
     * 云台方向控制
     *
     * @param direction 控制方向
     */
    private void controlling(int direction) {
        // The eight directions go counter-clockwise from RIGHT in 45-degree steps. Any other value
        // leaves command null, which is treated as a stop.
        String command = null;
        switch (direction) {
            case 0:
                command = "RIGHT";
                break;
            case 1:
                command = "RIGHT_UP";
                break;
            case 2:
                command = "UP";
                break;
            case 3:
                command = "LEFT_UP";
                break;
            case 4:
                command = "LEFT";
                break;
            case 5:
                command = "LEFT_DOWN";
                break;
            case 6:
                command = "DOWN";
                break;
            case 7:
                command = "RIGHT_DOWN";
                break;
        }

        // Sends only when the command changes: 2 followed by 2 sends "UP" with 0 once, and a later
        // value outside 0..7 sends "UP" with 1 and clears nowCommand. Switching straight from UP
        // to LEFT sends only "LEFT" with 0.
        if (!TextUtils.equals(nowCommand, command)) {
            if (command == null) {
                SendJSMessageUtils.ptzsControl(hkCameraId, nowCommand, 1);
            } else {
                SendJSMessageUtils.ptzsControl(hkCameraId, command, 0);
            }
            nowCommand = command;
        }
    }

}
