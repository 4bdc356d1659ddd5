/*
 * Shows a camera's messages one month at a time. The arrow buttons and a calendar dialog move the
 * shared curDate, and each move calls requestMessage, which sets the month label and asks
 * SendJSMessageUtils for messages between the month's first and last day. setMessage takes a JSON
 * string, parses it into a MessageBean and passes its rows to the adapter. equipId must arrive
 * through setArguments before the first request. setView must run before requestMessage or
 * setMessage, because both use the label and adapter it creates.
 */
package com.prinora.hk.monitor.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.adapter.MessageAdapter;
import com.prinora.hk.monitor.base.BaseFragment;
import com.prinora.hk.monitor.bean.MessageBean;
import com.prinora.hk.monitor.utils.DisplayUtils;
import com.prinora.hk.monitor.utils.SendJSMessageUtils;
import com.prinora.hk.monitor.widget.CalenderDialog;

import java.util.Calendar;

public class MessageFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvMonth;
    private MessageAdapter adapter;
    private Calendar curDate;
    private Calendar today;
    private CalenderDialog calenderDialog;
    private String equipId;

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // Kept for every later getMessage call, so the arguments must be set before any month is
        // requested.
        equipId = bundle.getString("cameraEquipId");
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_message;
    }

    @Override
    protected void setView(View view) {
        view.findViewById(R.id.iv_before_month).setOnClickListener(this);
        view.findViewById(R.id.iv_after_month).setOnClickListener(this);
        tvMonth = view.findViewById(R.id.tv_month);
        tvMonth.setOnClickListener(this);

        RecyclerView rvMessage = view.findViewById(R.id.rv_message);
        rvMessage.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMessage.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets a 12dp inset on the left, right and top, which also gives a 12dp
                // gap between neighbouring rows.
                outRect.left = DisplayUtils.dip2px(12.0F);
                outRect.right = DisplayUtils.dip2px(12.0F);
                outRect.top = DisplayUtils.dip2px(12.0F);
            }
        });
        adapter = new MessageAdapter(getContext());
        rvMessage.setAdapter(adapter);

        // curDate is the month on screen and moves with navigation; today stays at creation time
        // and caps forward navigation.
        curDate = Calendar.getInstance();
        today = Calendar.getInstance();

    }

    public void requestMessage(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // The day is pinned to 1 so that a current day such as the 31st cannot spill into the next
        // month when a shorter month is set.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        // The month parameter is 1-based, while Calendar.MONTH is 0-based.
        calendar.set(Calendar.MONTH, month - 1);
        // This is the number of days in the chosen month, for example 29 for a February in a leap
        // year. It is used as the last day of the range.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        tvMonth.setText(String.format("%d年%d月", year, month));
        // Builds +08:00 bounds that cover the whole month, with months below 10 zero-padded. For
        // year Y, month 3 and days 31, the bounds are "Y-03-01T00:00:00.000+08:00" and
        // "Y-03-31T23:59:59.000+08:00".
        SendJSMessageUtils.getMessage(equipId, year + (month < 10 ? "-0" + month : "-" + month) + "-01T00:00:00.000+08:00", year + (month < 10 ? "-0" + month : "-" + month) + "-" + days + "T23:59:59.000+08:00");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_before_month) {
            // Going back has no lower limit.
            curDate.add(Calendar.MONTH, -1);
            requestMessage(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH) + 1);
        } else if (id == R.id.iv_after_month) {
            // Steps forward only while curDate is not already the current month, so navigation
            // cannot pass the current month.
            if (today.get(Calendar.YEAR) != curDate.get(Calendar.YEAR) || today.get(Calendar.MONTH) != curDate.get(Calendar.MONTH)) {
                curDate.add(Calendar.MONTH, 1);
                requestMessage(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH) + 1);
            }
        } else if (id == R.id.tv_month) {
            showCalenderDialog(true);
        }
    }

    /**
     * The dialog is built once and then reused. When a month is picked, the listener closes the
     * dialog, moves curDate to the 1st of that month and requests it.
     */
    private void showCalenderDialog(boolean show) {
        if (calenderDialog == null) {
            calenderDialog = new CalenderDialog(requireActivity());
            calenderDialog.setListener(calendar -> {
                calenderDialog.dismiss();
                // The dialog's month is treated as 1-based: it is lowered by one for Calendar and
                // passed to requestMessage unchanged.
                curDate.set(calendar.getYear(), calendar.getMonth() - 1, 1);
                requestMessage(calendar.getYear(), calendar.getMonth());
            });
        }
        if (calenderDialog != null) {
            if (show) {
                calenderDialog.setLand(false);
                calenderDialog.show();
            } else {
                calenderDialog.dismiss();
            }
        }
    }

    public void setMessage(String message) {
        // Replaces the adapter's rows with the rows parsed from the JSON message.
        MessageBean messageBean = JSONObject.parseObject(message, MessageBean.class);
        adapter.setRows(messageBean.getRows());
    }
}
