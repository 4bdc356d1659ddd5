/*
 * Turns an overlay with no background into a drag-to-select surface. Each gesture stretches rect
 * from the down point to the latest finger point and draws it as a red stroked outline while
 * isDraw is set. The outline is erased 200 ms after the finger lifts. On lift the gesture is
 * reported to RectangleListener as a tap or as a rectangle. Drawing state in rect and isDraw is
 * shared between onTouchEvent and onDraw.
 */
package com.prinora.hk.monitor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prinora.hk.monitor.utils.LogUtils;

public class ShieldView extends View {

    //定义画笔
    private Paint mPaint = null;
    //定义矩形线宽
    private int StrokeWidth = 5;
    //定义起始点
    private Rect rect = new Rect(0,0,0,0);
    private boolean isDraw;
    private RectangleListener rectangleListener;

    public ShieldView(Context context) {
        this(context,null);
    }

    public ShieldView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ShieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        // 抗锯齿
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(StrokeWidth);
        //设置较为透明的色彩，方便查看底图
        mPaint.setAlpha(100);
        mPaint.setColor(Color.RED);
    }

    //绘制屏幕
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isDraw) {
            canvas.drawRect(rect, mPaint);
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // y is clamped to between getY() and the view height, so the rectangle cannot go past the
        // bottom edge. x is not clamped.
        if (y < getY()) {
            y = (int) getY();
        }
        if (y > getHeight()) {
            y = getHeight();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDraw = true;
                // The previous outline is grown by the stroke width before invalidating, so its
                // right and bottom edges are redrawn away too.
                rect.right += StrokeWidth;
                rect.bottom += StrokeWidth;
                invalidate(rect);
                rect.left = x;
                rect.top = y;
                rect.right = rect.left;
                rect.bottom = rect.top;
            // ACTION_DOWN has no break and falls through here, so the down point at once starts
            // the rectangle as a zero-size box.
            case MotionEvent.ACTION_MOVE:
                // Captures the old outline's area before rect moves, then joins it with the new
                // corner, so one invalidate covers both erasing and drawing.
                Rect newRect = new Rect(rect.left, rect.top, rect.right + StrokeWidth,
                        rect.bottom + StrokeWidth);
                rect.right = x;
                rect.bottom = y;
                newRect.union(x, y);
                invalidate(newRect);
                break;
            case MotionEvent.ACTION_UP:
                postDelayed(() -> {
                    isDraw = false;
                    invalidate();
                },200);
                LogUtils.d(rect.left + " " + rect.top +" " +rect.right +" " + rect.bottom );
                // coordinates are reported scaled to the 0..255 range of the view size
                if (Math.abs(rect.left - rect.right) <5 && Math.abs(rect.top - rect.bottom) <5){
                    if (rectangleListener != null) {
                        rectangleListener.onClick();
                        rectangleListener.onRectangle((float) rect.left / getWidth() *255 , (float) rect.top / getHeight() * 255 ,(float) rect.left / getWidth() *255 , (float) rect.top / getHeight() * 255);
                    }
                }else {
                    if (rectangleListener != null) {
                        // Example: on a 1000 by 500 view, left 200 and bottom 250 become 51.0 and
                        // 127.5. Corners are passed raw, so dragging up or left gives start values
                        // larger than end values.
                        rectangleListener.onRectangle((float) rect.left / getWidth() *255 , (float) rect.top / getHeight() * 255 ,(float) rect.right / getWidth() *255 , (float) rect.bottom / getHeight() * 255);
                    }
                }
                break;
        }
        return true;
    }

    public void setRectangleListener(RectangleListener rectangleListener) {
        this.rectangleListener = rectangleListener;
    }

    /**
     * Despite the parameter names, implementations receive start x, start y, end x and end y, not
     * a width and height.
     */
    public interface RectangleListener{
        void onRectangle(float pointX, float pointY, float width, float height);

        void onClick();
    }
}
