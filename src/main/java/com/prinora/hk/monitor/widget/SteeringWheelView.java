package com.prinora.hk.monitor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prinora.hk.monitor.R;

/**
 * PTZ joystick: a ball dragged inside a ring. The listener hears the direction each time it
 * changes (0 right, then counter-clockwise in 45° steps to 7 right-down) and -1 on release.
 */
public class SteeringWheelView extends View {
    public static final int STOP = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int ballColor;
    private float ballX = -1, ballY = -1;
    private int direction = STOP;
    private OnWheelListener listener;

    public interface OnWheelListener {
        void onWheel(SteeringWheelView view, float x, float y, int direction);
    }

    public SteeringWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SteeringWheelView);
        ballColor = a.getColor(R.styleable.SteeringWheelView_ballColor, Color.parseColor("#16949C"));
        a.recycle();
    }

    public void listener(OnWheelListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(ballColor);
        canvas.drawCircle(ballX < 0 ? cx : ballX, ballY < 0 ? cy : ballY, r / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            ballX = ballY = -1;
            notify(cx, cy, STOP);
        } else {
            ballX = event.getX();
            ballY = event.getY();
            double angle = Math.toDegrees(Math.atan2(cy - ballY, ballX - cx));
            notify(ballX, ballY, (int) Math.round((angle + 360) % 360 / 45) % 8);
        }
        invalidate();
        return true;
    }

    private void notify(float x, float y, int newDirection) {
        if (newDirection != direction) {
            direction = newDirection;
            if (listener != null) {
                listener.onWheel(this, x, y, newDirection);
            }
        }
    }
}
