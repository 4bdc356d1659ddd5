/*
 * Draws a vertical playback timeline and turns touch gestures into positions on it. mPosition
 * counts milliseconds back from nowTime, and mScale converts milliseconds to pixels so that the
 * view's height spans mFactor milliseconds; mScrollY is the pixel form of mPosition. onTouchEvent,
 * fling, computeScroll and the scrollTime methods all move mPosition and mScrollY together, report
 * the result through OnScrollListener and redraw. onDraw derives the visible window from mPosition
 * and mFactor, then paints recording blocks, HH:mm labels and tick marks, with newer times at the
 * top. setNowTime, setNowSecond and setCurrentDate must be called first, because every drawn and
 * reported time is computed from them.
 */
package com.prinora.hk.monitor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.Scroller;

import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.bean.RecordBean;
import com.prinora.hk.monitor.utils.DateUtils;
import com.prinora.hk.monitor.utils.DisplayUtils;
import com.prinora.hk.monitor.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 回放时间条
 *
 */

public class PlaybackTimeBar extends View {
    private static final String TAG = "PlaybackTimeBar";

    /**
     * 当前时间，范围是[0, nowTime]
     */
    private int mPosition;

    /**
     * 视线所在位置的偏移距离
     */
    private int mScrollY;

    /**
     * Value of mFactor when a pinch starts; each later pinch step divides this fixed base, so the
     * zoom does not compound.
     */
    private int mLastFactor;
    /**
     * Distance in pixels between the two fingers when a pinch starts; the ratio of the current
     * distance to it is the zoom scale.
     */
    private int mDistanceY;
    /**
     * mFactor 时长因子，单位毫秒
     * 默认值是0.5小时
     * 范围在[mMinFactor, mMaxFactor]
     */
    private int mFactor;

    /**
     * mMaxFactor 最大时长因子，单位毫秒
     */
    private final int mMaxFactor;

    /**
     * mMinFactor 最小时长因子，单位毫秒
     */
    private final int mMinFactor;

    /**
     * mScale 比例
     */
    private double mScale;

    // 录像时间块画笔
    private final Paint mPaint;
    // 时间文本画笔
    private final Paint mTimePaint;
    private final Paint mLinePaint;
    private final Paint mFilterPaint;

    /**
     * When false, two-finger moves are treated as single-pointer drags instead of pinch zooms.
     */
    private boolean iSupportDoublePointer;

    private VelocityTracker mVelocityTracker;
    private final Scroller mScroller;
    /**
     * mScale captured when a Scroller animation starts; computeScroll divides Scroller pixels by
     * it to get back to milliseconds.
     */
    private double mLastScale;

    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;

    /**
     * True while a finger drags the bar, including a DOWN that caught a running fling; a fling on
     * release is allowed only when it is set.
     */
    private boolean mIsDragging;
    /**
     * Animation-clock time of the last smoothScrollTimeBy call; calls less than 250 ms apart jump
     * straight to the target instead of animating.
     */
    private long mLastScroll;
    private int mLastMotionY;
    private int mActivePointerId;
    /**
     * Set once a drag has actually moved the bar, so that endScroll sends onStopDragScroll once
     * per drag.
     */
    private boolean mIsDragScrolling;
    private boolean mIsZooming;

    private OnScrollListener mOnScrollListener;

    /**
     * Visible window in milliseconds back from nowTime, recomputed in each onDraw; it can be
     * negative near the top, and mEndTime extends half a factor below the bottom edge.
     */
    private int mStartTime;
    private int mEndTime;

    /**
     * Milliseconds from mDayStartTime to the newest time on the bar; mPosition is clamped to it,
     * and offsets from it decide every drawn y coordinate.
     */
    private long nowTime;
    /**
     * Phase in milliseconds used to line up ticks and labels: each tick or label series starts at
     * nowSecond reduced modulo its step.
     */
    private long nowSecond;
    /**
     * Absolute start of the displayed day in milliseconds; added back to every offset before it is
     * reported or formatted.
     */
    private long mDayStartTime;
    private boolean isDown;

    /**
     * Formats label times in a fixed GMT+8 zone, which the constructor sets, so labels do not
     * follow the device time zone.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private List<RecordBean.Data.DataBean> mCloudFileList;
    /**
     * Left padding of the label column; getLeftDistance and the tick end position are measured
     * from it.
     */
    private final float mLabelSlotStartPadding;


    public PlaybackTimeBar(Context context) {
        this(context, null);
    }

    public PlaybackTimeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackTimeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        mPaint = new Paint();
        mLinePaint = new Paint();
        mTimePaint = new Paint();
        mFilterPaint = new Paint();
        iSupportDoublePointer = true;
        mScroller = new Scroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PlaybackTimeBar, 0, 0);

        int timeTextColor = a.getColor(R.styleable.PlaybackTimeBar_timeTextColor, Color.WHITE);

        // 时间刻度线颜色
        int lineColor = a.getColor(R.styleable.PlaybackTimeBar_lineColor, Color.WHITE);
        float textSize = a.getDimension(R.styleable.PlaybackTimeBar_timeTextSize, 0);
        // timeFactor is read in minutes with a default of 30; below it is converted to
        // milliseconds (30 × 60000 = 1,800,000) without clamping, since only setFactor clamps to
        // [mMinFactor, mMaxFactor].
        float factor = a.getFloat(R.styleable.PlaybackTimeBar_timeFactor, 30f);
        a.recycle();

        mLabelSlotStartPadding = DisplayUtils.dip2px(16);
        mFactor = (int) (factor * 60000.0F);
        // Zoom limits: one full day (86,400,000 ms) at the widest and one minute at the narrowest.
        mMaxFactor = 24 * 60 * 60 * 1000;
        mMinFactor = 60 * 1000;

        mLinePaint.setColor(lineColor);
        mPaint.setColor(context.getResources().getColor(R.color.color_FD7520));
        mFilterPaint.setColor(Color.RED);
        mTimePaint.setColor(timeTextColor);
        mTimePaint.setAntiAlias(true);
        mTimePaint.setTextSize(textSize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Window bounds relative to the position: with mFactor 1,800,000 and mPosition 0,
        // mStartTime is -900,000 and mEndTime is 1,800,000; only the span from -900,000 to 900,000
        // fills the height, and the rest is drawing margin.
        int start = mPosition - mFactor / 2;
        int end = mPosition + mFactor;
        mStartTime = start;
        mEndTime = end;

        //画云端视频录像时间部分
        drawCloudFile(canvas);
        //画时间文本
        drawTimeText(canvas);
        //画时间刻度
        drawTimePointer(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 每毫秒对应的像素
        mScale = (double) getMeasuredHeight() / mFactor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is recycled and nulled by endDrag, so it is obtained again on the next
        // event.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                isDown = true;
                mVelocityTracker.clear();
                // A DOWN during a running fling catches it: the animation is stopped and the
                // gesture continues as a drag from the current spot.
                mIsDragging = !mScroller.isFinished();
                if (!mScroller.isFinished()) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }

                    mScroller.abortAnimation();

                    if (mOnScrollListener != null) {
                        mOnScrollListener.onStartDragScroll(this);
                    }
                }

                mLastMotionY = (int) event.getY();
                mActivePointerId = event.getPointerId(0);
            }
            break;
            case MotionEvent.ACTION_UP: {
                isDown = false;
                if (mIsZooming) {
                    endZoom();
                }
                if (mIsDragging) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    final int initialVelocity = (int) velocityTracker.getYVelocity(mActivePointerId);
                    if (Math.abs(initialVelocity) > mMinimumVelocity) {
                        // Velocity is negated because a finger moving down must decrease mScrollY
                        // and show newer times. endScroll is deferred to computeScroll, which
                        // calls it once the fling finishes.
                        fling(-initialVelocity);
                        endDrag();
                    } else {
                        endDrag();
                        endScroll();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                isDown = false;
                if (mIsZooming) {
                    endZoom();
                }
                if (mIsDragging) {
                    endDrag();
                    endScroll();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = event.getActionIndex();
                final int y = (int) event.getY(index);
                mLastMotionY = y;
                // The newest finger becomes the active pointer, so the drag follows it from its
                // own starting y.
                mActivePointerId = event.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(event);
                final int index = event.findPointerIndex(mActivePointerId);
                mLastMotionY = (int) event.getY(index);
                // The count still includes the finger being lifted, so with two fingers down it
                // reads 2 and the pinch ends.
                if (mIsZooming && event.getPointerCount() < 3) {
                    endZoom();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() == 2 && iSupportDoublePointer) {
                    final float y0 = event.getY(0);
                    final float y1 = event.getY(1);

                    if (!mIsZooming) {
                        final float deltaY = y0 - y1;
                        if (Math.abs(deltaY) > mTouchSlop) {
                            final ViewParent parent = getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }

                            mIsZooming = true;
                            mDistanceY = (int) Math.abs(deltaY);
                            mLastFactor = mFactor;

                            if (mOnScrollListener != null) {
                                mOnScrollListener.onStartZoom(this);
                            }
                        }
                    }

                    if (mIsZooming) {
                        // Finger distance now over distance at start; for example, 200 px spread
                        // to 400 px gives 2.0, and setFactor gets mLastFactor / 2, halving the
                        // visible span (zoom in).
                        final double scale = Math.abs(y0 - y1) / mDistanceY;

                        if (scale != 1.0) {
                            setFactor((int) (mLastFactor / scale));
                        }
                        // Returning here skips the velocity tracker, so pinch moves never feed a
                        // later fling.
                        return true;
                    }
                }

                final int index = event.findPointerIndex(mActivePointerId);
                if (index == -1) {
                    LogUtils.e(TAG, "Invalid pointerId=" + mActivePointerId + " in onTouchEvent");
                    break;
                }
                final int y = (int) event.getY(index);
                // Positive when the finger moves up, which moves toward older times further down
                // the bar.
                int deltaY = mLastMotionY - y;
                if (!mIsDragging && Math.abs(deltaY) > mTouchSlop) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    mIsDragging = true;
                    // The first move past the slop is reduced by the slop so the bar does not
                    // jump, and it is clamped to the scroll range. For example, with a slop of 16,
                    // a move of 20 scrolls 4.
                    if (deltaY > 0) {
                        deltaY = (mScrollY + deltaY > getScrollRange()
                                ? getScrollRange() - mScrollY
                                : deltaY - mTouchSlop);
                    } else {
                        deltaY = (mScrollY + deltaY >= 0
                                ? deltaY + mTouchSlop
                                : 0);
                    }

                    if (mOnScrollListener != null) {
                        mOnScrollListener.onStartDragScroll(this);
                    }
                }
                if (mIsDragging) {
                    mLastMotionY = y;
                    mIsDragScrolling = true;
                    scrollDistanceBy(deltaY);
                }
                break;
            }
        }

        if (mVelocityTracker != null) {
            // Guarded because endDrag may just have recycled and nulled the tracker in this same
            // event.
            mVelocityTracker.addMovement(event);
        }

        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    /**
     * Synchronized on the view, as setCloudFile is, so the list reference is not swapped while
     * blocks are being drawn.
     */
    private synchronized void drawCloudFile(Canvas canvas) {
        float mLx = DisplayUtils.dip2px(84);

        final Rect rect = new Rect((int)mLx,
                0,
                (int)(mLx+ DisplayUtils.dip2px(6)),
                getHeight());
        // Background track, drawn even when there are no recordings.
        canvas.drawRect(rect, mLinePaint);

        if (mCloudFileList == null || mCloudFileList.isEmpty()) {
            return;
        }

        int size = mCloudFileList.size();
        for (int i = 0; i < size; i++) {
            RecordBean.Data.DataBean bean = mCloudFileList.get(i);
            long beginTime = DateUtils.str2Long(bean.getBeginTime(), "yyyy-MM-dd'T'HH:mm:ss'.000+08:00'");
            long endTime = DateUtils.str2Long(bean.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss'.000+08:00'");
            // Converts each record to offsets from the day start, clipping the start at 0 and the
            // end at nowTime. A y coordinate is then (nowTime − offset − mStartTime) × mScale, so
            // a record's end gives the top of its block and its start gives the bottom.
            long newBeginTime = Math.max(0, beginTime - mDayStartTime);
            // 一天的最后一毫秒按整天计算
            long newNowTime = (nowTime == 86399999L) ? 86400000L : nowTime;
            long newEndTime = Math.min(nowTime, endTime - mDayStartTime);

            //判断时间blockTime在 [mStartTime, mEndTime]范围内，只绘制显示在屏幕的时间块
            if ((newNowTime - newBeginTime) > mStartTime && (newNowTime - newEndTime) < mEndTime) {
                final Rect rect1 = new Rect((int)mLx,
                        0,
                        (int)(mLx+ DisplayUtils.dip2px(8)),
                        0);
                rect1.top = (int)((newNowTime - newEndTime - mStartTime) * mScale);
                rect1.bottom = (int)((newNowTime - newBeginTime - mStartTime) * mScale);
                canvas.drawRect(rect1, mPaint);
            }
        }
    }

    /**
     * Draws tick marks subFactor milliseconds apart, each startX pixels long and ending at the
     * label column's right edge. The first tick sits nowSecond modulo subFactor back from nowTime;
     * for example, nowSecond 754,000 with 10-minute ticks starts at 154,000. The loop continues to
     * the window end, capped at nowTime, plus that same phase.
     */
    private void drawSubTimePointer(Canvas canvas, int startX, int subFactor) {
        long start = 0;
        double value = 0;
        int end = (int) Math.min(nowTime, Math.floor(mEndTime / (double) subFactor) * subFactor);
        long second = 0;
        // The hour case uses nowSecond unchanged. Each other branch is algebraically nowSecond mod
        // subFactor, computed in double arithmetic; any other subFactor leaves start and the shift
        // at 0.
        if (subFactor == 3600 * 1000) {
            second = nowSecond;
            start = nowSecond;
        } else if (subFactor == 600 * 1000) {
            value = (nowSecond / 1000.0 / 60 % 10 * 1000 * 60);
            second = (long) value;
            start = second;
        } else if (subFactor == 300 * 1000) {
            value = (nowSecond / 1000.0 / 30 % 10 * 1000 * 30);
            second = (long) value;
            start = second;
        } else if (subFactor == 60 * 1000) {
            value = (nowSecond / 1000.0 / 6 % 10 * 1000 * 6);
            second = (long) value;
            start = second;
        } else if (subFactor == 10 * 1000) {
            value = (nowSecond / 1000.0 % 10 * 1000);
            second = (long) value;
            start = second;
        }

        end += second;


        float textWidth = mTimePaint.measureText("00:00");
        int image_lenth = DisplayUtils.dip2px(15);
        for (int i = (int) start; i <= end; i += subFactor) {
            float startY = (float) ((i - mStartTime) * mScale);
            float mLx = mLabelSlotStartPadding + textWidth + image_lenth;
            float stopX = mLx - startX;
            canvas.drawLine(stopX, startY, mLx, startY, mLinePaint);
        }
    }

    /**
     * 刷新 滚动到指定位置
     */
    public void updateScrollY() {
        // Recomputes the pixel offset from mPosition at the current height, for use after the size
        // or position changed without going through setFactor.
        double scale = (double) getMeasuredHeight() / mFactor;
        mScrollY = (int) (mPosition * scale);
    }

    private void drawTimePointer(Canvas canvas) {
        int spaceTime = DisplayUtils.dip2px(12);
        mLinePaint.setStrokeWidth(DisplayUtils.dip2px(1));
        // mFactor分钟、秒、毫秒
        long minute = mFactor / 1000 / 60;
        int hour = 1000 * 60 * 60;
        int min_10min = 1000 * 60 * 10;
        int min_5min = 1000 * 60 * 5;
        int min_1min = 1000 * 60 * 1;
        int min_10sec = 1000 * 10 * 1;
        // Minor tick density follows the zoom level in minutes: 240 or more gives 10-minute ticks,
        // 80 to 239 gives 5-minute ticks, 20 to 79 gives 1-minute ticks, and anything below gives
        // 10-second ticks. Hour ticks are always drawn at full length.
        if (minute >= 240 && minute <= 24 * 60) {
            drawSubTimePointer(canvas, spaceTime, hour);
            drawSubTimePointer(canvas, spaceTime / 2, min_10min);
        } else if (minute >= 80 && minute < 240) {
            drawSubTimePointer(canvas, spaceTime, hour);
            drawSubTimePointer(canvas, spaceTime / 2, min_5min);
        } else if (minute >= 20 && minute < 80) {
            drawSubTimePointer(canvas, spaceTime, hour);
            drawSubTimePointer(canvas, spaceTime / 2, min_1min);
        } else {
            drawSubTimePointer(canvas, spaceTime, hour);
            drawSubTimePointer(canvas, spaceTime / 3, min_10sec);
        }
    }

    /**
     * Chooses a label step of roughly a quarter of the visible span and draws HH:mm labels from
     * nowTime downward. For example, a factor of 480 minutes gives (480/240) × 60 = 120-minute
     * steps, and 100 minutes gives 20-minute steps.
     */
    private void drawTimeText(Canvas canvas) {
        // mFactor分钟、秒、毫秒
        int minute = mFactor / 1000 / 60;
        int second = 60 * 1000;

        if (minute >= (4*60) && minute <= 24*60) {
            // 步长1小时 4条线
            second *= (minute / (4*60)) * 60;
        } else if (minute >= (2*60)) {
            // 步长30分钟 4条线
            second *= (minute / (2*60)) * 30;
        } else if (minute >= 80) {
            // 步长20分钟 4条线
            second *= (minute / 80) * 20;
        } else if (minute >= 40) {
            // 步长10分钟 4条线
            second *= (minute / 40) * 10;
        } else if (minute >= 20) {
            // 步长5分钟 4条线
            second *= (minute / 20) * 5;
        } else if (minute >= 8) {
            // 步长2分钟 4条线
            second *= (minute / 8) * 2;
        } else {
            // 步长1分钟
            second *= 1;
        }

        // Phase shift that places labels on step boundaries; for example, a 600,000 ms step with
        // nowSecond 754,000 gives 154,000. When the step exceeds nowSecond, the shift is nowSecond
        // itself.
        long div = nowSecond;
        if (second <= nowSecond)
            div = nowSecond % second;

        int end = (int) Math.min(nowTime, (int) Math.ceil(mEndTime / (double) second) * second);
        for (int i = 0; i <= end; i += second) {
            // The label at offset i + div shows the absolute time nowTime − i − div +
            // mDayStartTime, which matches its y position. textSize / 3 roughly centres the text
            // on its tick.
            String time = simpleDateFormat.format(new Date(nowTime - i - div + mDayStartTime));
            canvas.drawText(time
                    , DisplayUtils.dip2px(100)
                    , (float) ((i - mStartTime + div) * mScale) + mTimePaint.getTextSize() / 3
                    , mTimePaint);

        }
    }

    /**
     * Recycles the tracker; the next touch event obtains a new one.
     */
    private void endDrag() {
        mIsDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void endScroll() {
        if (mIsDragScrolling) {
            mIsDragScrolling = false;
            if (mOnScrollListener != null) {
                mOnScrollListener.onStopDragScroll(this);
            }
        }
    }

    /**
     * onStopZoom is skipped while a drag is still active.
     */
    private void endZoom() {
        if (mIsZooming) {
            mIsZooming = false;
            if (mOnScrollListener != null && !mIsDragging) {
                mOnScrollListener.onStopZoom(this);
            }
        }
    }

    /**
     * If the lifted finger was the active one, the other of the first two pointers takes over, and
     * velocity restarts so the switch does not register as a jump.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionY = (int) ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * Applies a pixel delta and derives mPosition from it, clamped to [0, nowTime]. At either end
     * mScrollY snaps back to the matching edge so it cannot drift past the range, and the listener
     * gets both the offset and the absolute time.
     */
    private void scrollDistanceBy(int distance) {
        mScrollY += distance;

        mPosition = (int) Math.min(nowTime, Math.max(0, mScrollY / mScale));
        if (mPosition == 0) {
            mScrollY = 0;
        } else if (mPosition == nowTime) {
            mScrollY = (int) (nowTime * mScale);
        }

        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(this, (long) (mScrollY / mScale + mDayStartTime), (long) (nowTime - mScrollY / mScale + mDayStartTime)) ;
        }

        invalidate();
    }

    private void scrollTimeBy(long deltaTime) {
        long dest = mPosition;
        // Clamps in time rather than pixels and recomputes mScrollY from the result, so the two
        // stay in step.
        mPosition = (int) Math.min(nowTime, Math.max(0, mPosition + deltaTime));
        mScrollY = (int) (mPosition * mScale);

        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(this, dest + mDayStartTime, (nowTime - mPosition + mDayStartTime));
        }

        invalidate();
    }

    private void smoothScrollTimeBy(long deltaTime) {
        long now = AnimationUtils.currentAnimationTimeMillis();

        // Calls more than 250 ms apart animate through the Scroller. Faster repeats cancel any
        // running animation and jump straight to the target, so rapid updates do not queue up
        // stale animations.
        if (now - mLastScroll > 250) {
            final int endY = Math.max(0,
                    Math.min(mScrollY + (int) (deltaTime * mScale), getScrollRange()));
            final int startY = mScrollY;
            mScroller.startScroll(0, startY, 0, endY - startY);
            mLastScale = mScale;
            postInvalidateOnAnimation();
        } else {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
                endScroll();
            }
            scrollTimeBy(deltaTime);
        }

        mLastScroll = AnimationUtils.currentAnimationTimeMillis();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            final long position = mPosition;
            // Turns the Scroller's pixel position back into milliseconds using the scale captured
            // at start, so a zoom during the animation does not change where it lands.
            final long deltaTime = (int) (mScroller.getCurrY() / mLastScale) - position;

            if (deltaTime != 0) {
                scrollTimeBy(deltaTime);
            }
            postInvalidateOnAnimation();
        } else if (!mIsDragging) {
            // Once the animation has finished and no finger is dragging, the pending stop-drag
            // notification is sent.
            if (mIsDragScrolling) {
                endScroll();
            }
        }
    }

    public void fling(int velocityY) {
        // Starts only if there is room in the fling's direction; at the top with an upward fling,
        // or at the bottom with a downward one, nothing happens. The Y bound is one full day in
        // pixels.
        if ((mScrollY > 0 || velocityY > 0)
                && (mScrollY < getScrollRange() || velocityY < 0)) {
            mScroller.fling(0, mScrollY, 0,
                    velocityY, 0, 0, 0, (int) (mScale * 8.64E07));

            mLastScale = mScale;
            postInvalidateOnAnimation();
        }
    }

    public int getFactor() {
        return mFactor;
    }

    public int getMaxFactor() {
        return mMaxFactor;
    }

    /**
     * return 最小time factor
     */
    public int getMinFactor() {
        return mMinFactor;
    }

    public float getOffxPosition(long l) {
        // Pixel distance of absolute time l from the current position at the current scale.
        return (float) ((l - mDayStartTime - mPosition) * mScale);
    }

    /**
     * @return 当前时间
     */
    public long getPositionTime() {
        // Absolute time at the current position: the day start plus nowTime minus the offset back
        // from it.
        return (nowTime - mPosition + mDayStartTime);
    }

    public double getScale() {
        return mScale;
    }

    public int getScrollRange() {
        // 一整天时长的绝对长度
        return (int) (mScale * 8.64E07);
    }

    public void scrollTimeTo(long time) {
        // Target mPosition is time − mDayStartTime, clamped by scrollTimeBy to [0, nowTime].
        scrollTimeBy(time - mDayStartTime - mPosition);
    }

    public void scrollTimeTo2(long timeDiff) {
        // Target mPosition is nowTime − timeDiff, so the reported position time becomes
        // mDayStartTime + timeDiff.
        scrollTimeBy(nowTime - timeDiff - mPosition);
    }

    public synchronized void setCloudFile(List<RecordBean.Data.DataBean> recordData) {

        mCloudFileList = recordData;
        postInvalidate();
    }

    public void setCurrentDate(long currentDate) {
        mDayStartTime = currentDate;
        postInvalidate();
    }

    /**
     * Clamps to [1 minute, 1 day], recomputes the scale and rescales mScrollY from the unchanged
     * mPosition, so the same moment stays under the line while zooming.
     */
    public void setFactor(int factor) {
        if (factor != mFactor) {
            mFactor = Math.max(Math.min(mMaxFactor, factor), mMinFactor);
            double scale = (double) getMeasuredHeight() / mFactor;
            mScale = scale;
            mScrollY = (int) (mPosition * scale);

            invalidate();
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    public void setSupportDoublePointer(boolean isSupport) {
        this.iSupportDoublePointer = isSupport;
    }

    public void smoothScrollTimeTo(long time) {
        long deltaTime = time - mDayStartTime - mPosition;
        smoothScrollTimeBy(deltaTime);
    }

    public void setNowTime(long time) {
        nowTime = time;
    }

    public long getNowTime() {
        return nowTime;
    }

    /**
     * Phase that aligns ticks and labels; see drawSubTimePointer and drawTimeText.
     */
    public void setNowSecond(long second) {
        nowSecond = second;
    }

    public long getNowSecond() {
        return nowSecond;
    }

    public int getTopDistance() {
        int hour = 1000 * 60 * 60;
        int spaceTime = 50 * 60 * 1000;
        //距离顶部距离
        int start = Math.max(0, (int) Math.ceil(mStartTime / (double) hour) * hour);
        // Pixel height of 50 minutes at the current scale; for example, a scale of 0.001 gives
        // 3000.
        return (int) (mScale * spaceTime);
    }

    public int getLeftDistance() {
        float textWidth = mTimePaint.measureText("00:00");
        int image_lenth = DisplayUtils.dip2px(15);
        //时间线距离左侧
        return (int) (textWidth + mLabelSlotStartPadding + image_lenth);
    }

    public void setLineColor(int color) {
        mLinePaint.setColor(color);
    }

    public interface OnScrollListener {
        void onStartDragScroll(PlaybackTimeBar playbackTimeBar);
        void onStopDragScroll(PlaybackTimeBar playbackTimeBar);
        void onStartZoom(PlaybackTimeBar playbackTimeBar);
        void onStopZoom(PlaybackTimeBar playbackTimeBar);
        /**
         * scrollPosition and playDate are absolute milliseconds; playDate is the time now under
         * the position.
         */
        void onScrollChanged(PlaybackTimeBar playbackTimeBar, long scrollPosition, long playDate) ;
    }
}
