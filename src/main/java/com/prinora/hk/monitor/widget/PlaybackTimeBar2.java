/*
 * A vertical, zoomable timeline covering one day, with recording segments drawn as orange bars and
 * clock labels at regular steps. The centre of the view marks the selected moment, held in
 * mPosition as a millisecond offset counted back from nowTime, so later times sit higher up.
 * Callers feed it mDayStartTime, nowTime, nowSecond and the record list through setters. Touch
 * drags, flings run by the Scroller and read in computeScroll, and two-finger zooms change
 * mPosition or mFactor. onDraw turns these into the visible window, and OnScrollListener reports
 * drag, zoom and position changes.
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

public class PlaybackTimeBar2 extends View {

    private static final String TAG = "PlaybackTimeBar";

    private final Paint mPaint;
    private final Paint mLinePaint;

    /**
     * Vertical gap in pixels between the two fingers when a pinch started; later gaps are divided
     * by it.
     */
    private int mDistanceY;
    /**
     * mFactor at the moment the pinch started, so each move scales from a fixed base instead of
     * compounding.
     */
    private int mLastFactor;
    private boolean mIsZooming;
    private boolean mIsDragging;
    /**
     * Visible time span in milliseconds, from top edge to bottom edge; kept between mMinFactor and
     * mMaxFactor by setFactor.
     */
    private int mFactor;
    /**
     * Pixels per millisecond, measured height divided by mFactor; 0 until the view has been
     * measured.
     */
    private double mScale;
    /**
     * mScale captured when a Scroller animation starts, so computeScroll converts its pixel
     * positions back to time at the scale the animation was built with.
     */
    private double mLastScale;
    @SuppressWarnings("FieldCanBeLocal")
    private final int mMinFactor;
    @SuppressWarnings("FieldCanBeLocal")
    private final int mMaxFactor;
    private int mLastMotionY;
    private int mActivePointerId;
    private boolean isDown;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so callers can tell whether a finger
     * is on the bar.
     */
    public boolean isDown() {
        return isDown;
    }

    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;

    private VelocityTracker mVelocityTracker;
    private final Scroller mScroller;
    /**
     * Animation clock time of the last smoothScrollTimeBy call, used to spot rapid repeated calls.
     */
    private long mLastScroll;
    /**
     * Offset in milliseconds back from nowTime of the time shown at the vertical centre, clamped
     * to 0..nowTime.
     */
    private int mPosition;

    /**
     * mStartTime and mEndTime are the offsets at the top and bottom edges, rebuilt on every draw.
     */
    private int mStartTime;
    private int mEndTime;
    /**
     * Pixel counterpart of mPosition (mPosition * mScale); drags add to it, and it is resynced
     * whenever the scale or position changes.
     */
    private int mScrollY;
    private final float mLabelSlotStartPadding;
    private final Paint mTimePaint;
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final Paint mFilterPaint;
    private OnScrollListener mOnScrollListener;
    /**
     * Set while a drag or the fling it started is moving the bar; cleared by endScroll, which
     * sends onStopDragScroll once.
     */
    private boolean mIsDragScrolling;
    private boolean iSupportDoublePointer = true;

    public PlaybackTimeBar2(Context context) {
        this(context, null);
    }

    public PlaybackTimeBar2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads colours, text size and the starting span from the PlaybackTimeBar styleable.
     * timeFactor is given in minutes, default 30, and stored as milliseconds: 30 minutes becomes
     * 1,800,000.
     */
    public PlaybackTimeBar2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Labels are formatted in the fixed GMT+8 zone, matching the +08:00 suffix in the record
        // time pattern, not the device zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        mPaint = new Paint();
        mLinePaint = new Paint();
        mTimePaint = new Paint();
        mFilterPaint = new Paint();
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlaybackTimeBar, 0, 0);
        int timeTextColor = typedArray.getColor(R.styleable.PlaybackTimeBar_timeTextColor, Color.WHITE);
        int lineColor = typedArray.getColor(R.styleable.PlaybackTimeBar_lineColor, Color.WHITE);
        float timeTextSize = typedArray.getDimension(R.styleable.PlaybackTimeBar_timeTextSize, 0.0f);
        float factor = typedArray.getFloat(R.styleable.PlaybackTimeBar_timeFactor, 30);
        typedArray.recycle();
        mLabelSlotStartPadding = DisplayUtils.dip2px(16);
        mFactor = (int) (factor * 60 * 1000);
        mMaxFactor = 24 * 60 * 60 * 1000;
        mMinFactor = 60 * 1000;
        mLinePaint.setColor(lineColor);
        mPaint.setColor(context.getResources().getColor(R.color.color_FD7520));
        mFilterPaint.setColor(Color.RED);
        mTimePaint.setColor(timeTextColor);
        mTimePaint.setAntiAlias(true);
        mTimePaint.setTextSize(timeTextSize);
    }

    /**
     * The window is centred on mPosition. With mPosition 3,600,000 and mFactor 1,800,000, offsets
     * 2,700,000 to 4,500,000 fill the height top to bottom.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mStartTime = mPosition - mFactor / 2;
        mEndTime = mPosition + mFactor / 2;
        drawCloudFile(canvas);
        drawTimeText(canvas);
    }

    /**
     * Scale depends on the measured height, so it is recomputed on every measure pass; setFactor
     * and updateScrollY also read getMeasuredHeight.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mScale = getMeasuredHeight() / (double) mFactor;
    }

    /**
     * Every event is consumed. The velocity tracker is obtained lazily because endDrag recycles
     * it, and a zoom move returns early so it is not fed to the tracker.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            isDown = true;
            mVelocityTracker.clear();
            // A touch that lands during a fling stops the fling and becomes a drag at once,
            // without waiting for the touch slop.
            mIsDragging = !mScroller.isFinished();
            if (mIsDragging) {
                ViewParent viewParent = getParent();
                if (viewParent != null) {
                    viewParent.requestDisallowInterceptTouchEvent(true);
                }
                mScroller.abortAnimation();
                if (mOnScrollListener != null) {
                    mOnScrollListener.onStartDragScroll(this);
                }
            }
            mLastMotionY = (int) event.getY();
            mActivePointerId = event.getPointerId(0);
        } else if (action == MotionEvent.ACTION_UP) {
            isDown = false;
            if (mIsZooming) {
                endZoom();
            }
            if (mIsDragging) {
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity in pixels per second, capped at the system maximum. It is read before
                // this ACTION_UP is added to the tracker at the end of the method.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int initialVelocity = (int) velocityTracker.getYVelocity(mActivePointerId);
                if (Math.abs(initialVelocity) > mMinimumVelocity) {
                    // The sign is flipped because moving the finger down must lower mScrollY.
                    // endScroll is left for computeScroll, which calls it when the fling finishes.
                    fling(-initialVelocity);
                    endDrag();
                } else {
                    endDrag();
                    endScroll();
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // A pinch only starts once the fingers are more than the touch slop apart vertically,
            // which also keeps mDistanceY above zero for the division below.
            if (event.getPointerCount() == 2 && iSupportDoublePointer) {
                float y0 = event.getY(0);
                float y1 = event.getY(1);
                if (!mIsZooming) {
                    if (Math.abs(y0 - y1) > mTouchSlop) {
                        ViewParent viewParent = getParent();
                        if (viewParent != null) {
                            viewParent.requestDisallowInterceptTouchEvent(true);
                        }
                        mIsZooming = true;
                        mDistanceY = (int) Math.abs(y0 - y1);
                        mLastFactor = mFactor;
                        if (mOnScrollListener != null) {
                            mOnScrollListener.onStartZoom(this);
                        }
                    }
                }
                if (mIsZooming) {
                    // Fingers spreading from 200 to 400 pixels give a scale of 2, turning a
                    // 30-minute span into 15 minutes (zoom in). setFactor then clamps the result.
                    double scaleFactor = Math.abs(y0 - y1) / mDistanceY;
                    if (scaleFactor != 1) {
                        setFactor((int) (mLastFactor / scaleFactor));
                    }
                    return true;
                }
            }
            final int activePointerIndex = event.findPointerIndex(mActivePointerId);
            if (activePointerIndex == -1) {
                LogUtils.e(TAG, "Invalid pointerId=" + mActivePointerId + " in onTouchEvent");
            } else {
                final int y = (int) event.getY(activePointerIndex);
                // Positive dy means the finger moved up, which raises mScrollY and moves the
                // centre to an earlier time.
                int dy = mLastMotionY - y;
                if (!mIsDragging && Math.abs(dy) > mTouchSlop) {
                    final ViewParent viewParent = getParent();
                    if (viewParent != null) {
                        viewParent.requestDisallowInterceptTouchEvent(true);
                    }
                    mIsDragging = true;
                    // On the first move past the slop, the slop distance is taken off dy so the
                    // bar does not jump by it. dy is clamped so the first step cannot pass either
                    // end of the scroll range.
                    if (dy > 0) {
                        if (mScrollY + dy > getScrollRange()) {
                            dy = getScrollRange() - mScrollY;
                        } else {
                            dy -= mTouchSlop;
                        }
                    } else {
                        if (mScrollY + dy < 0) {
                            dy = 0;
                        } else {
                            dy += mTouchSlop;
                        }
                    }
                    if (mOnScrollListener != null) {
                        mOnScrollListener.onStartDragScroll(this);
                    }
                }
                if (mIsDragging) {
                    mLastMotionY = y;
                    mIsDragScrolling = true;
                    scrollDistanceBy(dy);
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            isDown = false;
            if (mIsZooming) {
                endZoom();
            }
            if (mIsDragging) {
                endDrag();
                endScroll();
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // The new finger becomes the tracked pointer and mLastMotionY resets to it, so the
            // next move does not jump.
            int index = event.getActionIndex();
            mLastMotionY = (int) event.getY(index);
            mActivePointerId = event.getPointerId(index);
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            onSecondaryPointerUp(event);
            final int activePointerIndex = event.findPointerIndex(mActivePointerId);
            // During ACTION_POINTER_UP the lifting pointer is still counted, so fewer than 3
            // pointers means at most one finger remains and the pinch ends.
            mLastMotionY = (int) event.getY(activePointerIndex);
            if (mIsZooming) {
                if (event.getPointerCount() < 3) {
                    endZoom();
                }
            }
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(event);
        }
        return true;
    }

    /**
     * Segments to draw; the list is swapped by setCloudFile under the same lock that drawCloudFile
     * holds while iterating.
     */
    private List<RecordBean.Data.DataBean> mCloudFileList;

    /**
     * Always paints the full-height track strip; record bars come after, 8dp wide against the
     * strip's 6dp. Each record's clock times become offsets back from nowTime and are clipped to
     * the day start and to nowTime.
     */
    private synchronized void drawCloudFile(Canvas canvas) {
        float nc = mTimePaint.measureText("00:00");
        int n_dis = DisplayUtils.dip2px(30);
        Rect tr = new Rect((int) (mLabelSlotStartPadding + nc + n_dis), 0, (int) (mLabelSlotStartPadding + nc + n_dis + DisplayUtils.dip2px(6)), getHeight());
        canvas.drawRect(tr, mLinePaint);

        if (mCloudFileList == null || mCloudFileList.isEmpty()) return;

        int size = mCloudFileList.size();
        for (int i = 0; i < size; i++) {
            RecordBean.Data.DataBean dataBean = mCloudFileList.get(i);
            long beginMillis = DateUtils.str2Long(dataBean.getBeginTime(), "yyyy-MM-dd'T'HH:mm:ss'.000+08:00'");
            long endMillis = DateUtils.str2Long(dataBean.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss'.000+08:00'");

            long st = Math.max(0, beginMillis - mDayStartTime);
            // A nowTime one millisecond short of a full day is rounded up to 24 hours for the
            // begin offset.
            long nt = nowTime == 24 * 60 * 60 * 1000 - 1 ? 24 * 60 * 60 * 1000 : nowTime;
            long et = Math.min(nowTime, endMillis - mDayStartTime);
            // With nowTime 43,200,000 (12:00), a record from 10:00 to 11:00 gives a = 7,200,000
            // and b = 3,600,000. Its bar then runs from b down to a on screen.
            long a = nt - st; //纵坐标 起始时间
            long b = nt - et; //纵坐标 结束时间
            // Skips records lying wholly above the top edge (start offset not past mStartTime) or
            // wholly below the bottom edge.
            if (a <= mStartTime || b >= mEndTime) continue;

            Rect tempRect = new Rect((int) (mLabelSlotStartPadding + nc + n_dis), 0, (int) (mLabelSlotStartPadding + nc + n_dis + DisplayUtils.dip2px(8)), 0);
            tempRect.top = (int) ((b - mStartTime) * mScale);
            tempRect.bottom = (int) ((a - mStartTime) * mScale);
            canvas.drawRect(tempRect, mPaint);
        }
    }

    private long nowSecond;
    private long nowTime;

    private void drawSubTimePointer(Canvas canvas, int marginRight, int interval) {
        int end = (int) Math.min(nowTime, Math.floor(mEndTime / (double) interval) * interval);

        long nowSecond1 = 0;
        if (interval == 3600 * 1000) {
            nowSecond1 = nowSecond;
        } else if (interval == 10 * 60 * 1000) {
            nowSecond1 = (long) (nowSecond / 1000.0 / 60.0 % 10 * 1000 * 60);
        } else if (interval == 5 * 60 * 1000) {
            nowSecond1 = (long) (nowSecond / 1000.0 / 30.0 % 10 * 1000 * 30);
        } else if (interval == 60 * 1000) {
            nowSecond1 = (long) (nowSecond / 1000.0 / 6.0 % 10 * 1000 * 6);
        } else if (interval == 10 * 1000) {
            nowSecond1 = (long) (nowSecond / 1000.0 % 10 * 1000);
        }

        int end1 = end + (int) nowSecond1;

        float maxWidth = mTimePaint.measureText("00:00");
        int lineMarginLeft = DisplayUtils.dip2px(15);

        for (int timeMarker = (int) nowSecond1; timeMarker <= end1; timeMarker += interval) {
            float y = (float) ((timeMarker - mStartTime) * mScale);
            canvas.drawLine(mLabelSlotStartPadding + maxWidth + lineMarginLeft - marginRight, y,
                    mLabelSlotStartPadding + maxWidth + lineMarginLeft, y, mLinePaint);
        }
    }

    /**
     * Recomputes mScrollY from mPosition at the current measured height, keeping drag pixels
     * consistent with the time position after a layout change.
     */
    public void updateScrollY() {
        double scale = getMeasuredHeight() / (double) mFactor;
        mScrollY = (int) (mPosition * scale);
    }

    private void drawTimePointer(Canvas canvas) {
        int marginRight = DisplayUtils.dip2px(12);

        mLinePaint.setStrokeWidth(DisplayUtils.dip2px(1));

        int minutes = (int) (mFactor / 60000);
        drawSubTimePointer(canvas, marginRight, 60 * 60 * 1000);
        if (minutes >= 60 * 4 && minutes <= 60 * 24) {
            drawSubTimePointer(canvas, marginRight / 2, 60 * 1000 * 10);
        } else if (minutes >= 60 + 20 && minutes < 60 * 4) {
            drawSubTimePointer(canvas, marginRight / 2, 5 * 60 * 1000);
        } else if (minutes < 60 + 20 && minutes >= 20) {
            drawSubTimePointer(canvas, marginRight / 2, 60 * 1000);
        } else {
            drawSubTimePointer(canvas, marginRight / 3, 10 * 1000);
        }
    }

    /**
     * The label step grows with the visible span through integer division. The default 30 minutes
     * gives 30/20*5 = 5 minutes, 60 minutes gives 10, and the full 1440 minutes gives 360 (6
     * hours). Spans under 8 minutes use 1.
     */
    private void drawTimeText(Canvas canvas) {
        int minutes = mFactor / 60000;
        int divider;
        if (minutes >= 60 * 4 && minutes <= 60 * 24) {
            divider = minutes / (60 * 4) * 60;
        } else if (minutes >= 60 * 2) {
            divider = minutes / (60 * 2) * 30;
        } else if (minutes >= 60 + 20) {
            divider = minutes / (60 + 20) * 20;
        } else if (minutes >= 30 + 10) {
            divider = minutes / (30 + 10) * 10;
        } else if (minutes >= 10 + 10) {
            divider = minutes / (10 + 10) * 5;
        } else if (minutes >= 4 + 4) {
            divider = minutes / (4 + 4) * 2;
        } else {
            divider = 1;
        }

        divider = divider * 60 * 1000;

        long temNowSecond = nowSecond;
        if (divider <= temNowSecond) {
            // nowSecond is reduced modulo the step and every label is shifted down by that
            // remainder. If the step is 300,000 and nowSecond is 420,000, the shift is 120,000, so
            // each label lands that far below its step offset.
            temNowSecond %= divider;
        }

        // Label offsets run from the step at or above the top edge to the step at or below the
        // bottom edge, never below 0 and never past nowTime.
        int start = Math.max(0, (int) (Math.floor(mStartTime / (double) divider) * divider));
        int end = (int) Math.min(nowTime, Math.ceil(mEndTime / (double) divider) * divider);

        int i;
        for (i = start; i <= end; i += divider) {
            float y = (float) ((i - mStartTime + temNowSecond) * mScale);
            // The text is the clock time at that label's offset. Adding a third of the text size
            // to y roughly centres the digits on the tick.
            canvas.drawText(simpleDateFormat.format(new Date(nowTime - i - temNowSecond + mDayStartTime)), mLabelSlotStartPadding, y + mTimePaint.getTextSize() / 3, mTimePaint);
        }
    }

    /**
     * Recycling and nulling the tracker means the next touch obtains a fresh one. It also explains
     * the null check before addMovement in onTouchEvent.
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
     * onStopZoom is skipped if a drag is in progress at that moment.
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
     * If the lifted finger was the tracked one, the other of the first two pointers takes over.
     * Velocity history is cleared so two fingers' motion is not mixed into one fling.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionY = (int) ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * Adds pixels to mScrollY and derives mPosition from it, clamped to 0..nowTime. At either
     * clamp mScrollY is snapped back, so excess drag is not stored and a reverse drag responds at
     * once.
     */
    private void scrollDistanceBy(int dy) {
        mScrollY += dy;
        mPosition = (int) Math.min(nowTime, Math.max(0, mScrollY / mScale));
        if (mPosition == 0) {
            mScrollY = 0;
        } else if (mPosition == nowTime) {
            mScrollY = (int) (nowTime * mScale);
        }
        if (mOnScrollListener != null) {
            // Sends two values: the pixel offset turned back into time plus the day start, and the
            // absolute time at the centre (nowTime minus offset plus day start).
            mOnScrollListener.onScrollChanged(this, (long) (mScrollY / mScale + mDayStartTime), (long) (nowTime - mScrollY / mScale + mDayStartTime));
        }
        invalidate();
    }

    /**
     * Moves the position by dt milliseconds, clamped to 0..nowTime, and rebuilds mScrollY from it.
     * The listener gets the old offset plus the day start and the new centre time.
     */
    private void scrollTimeBy(long dt) {
        int oldPosition = mPosition;
        mPosition = (int) Math.min(nowTime, Math.max(0, oldPosition + dt));
        mScrollY = (int) (mPosition * mScale);

        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(this, oldPosition + mDayStartTime, nowTime - mPosition + mDayStartTime);
        }
        invalidate();
    }

    private void smoothScrollTimeBy(long dt) {
        // Calls more than 250 ms apart animate through the Scroller to a target clamped to the
        // scroll range. Faster calls cancel any running animation and jump straight there, so
        // rapid updates do not pile up animations.
        if (AnimationUtils.currentAnimationTimeMillis() - mLastScroll > 250) {
            int newPosition = Math.max(0, Math.min(mScrollY + (int) (dt * mScale), getScrollRange()));
            mScroller.startScroll(0, mScrollY, 0, newPosition - mScrollY);
            mLastScale = mScale;
            postInvalidateOnAnimation();
        } else {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
                endScroll();
            }
            scrollTimeBy(dt);
        }
        mLastScroll = AnimationUtils.currentAnimationTimeMillis();
    }

    @Override
    public void computeScroll() {
        // Each animation frame converts the Scroller's pixel Y to an offset at mLastScale and
        // applies only the change, letting scrollTimeBy do the clamping and notify the listener.
        if (mScroller.computeScrollOffset()) {
            int oldPosition = mPosition;
            int newPosition = (int) (mScroller.getCurrY() / mLastScale);
            if (oldPosition != newPosition) {
                scrollTimeBy(newPosition - oldPosition);
            }
            postInvalidateOnAnimation();
        } else if (!mIsDragging && mIsDragScrolling) {
            endScroll();
        }
    }

    /**
     * Starts a fling unless mScrollY already sits at the edge the velocity points toward. The
     * limit is a full day in pixels at the current scale.
     */
    public void fling(int velocityY) {
        if ((mScrollY > 0 || velocityY > 0) && (mScrollY < getScrollRange() || velocityY < 0)) {
            mScroller.fling(0, mScrollY, 0, velocityY, 0, 0, 0, (int) (86_400_000 * mScale));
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

    public int getMinFactor() {
        return mMinFactor;
    }

    /**
     * Pixel distance of a timestamp's time of day from mPosition, at the current scale.
     */
    public float getOffxPosition(long beginMillis) {
        return (float) ((beginMillis - mDayStartTime - mPosition) * mScale);
    }

    public long getPositionTime() {
        return nowTime - mPosition + mDayStartTime;
    }

    public double getScale() {
        return mScale;
    }

    /**
     * Pixel height of a full day. At 900 pixels high with a 30-minute span, the scale is 0.0005
     * px/ms and the range is 43,200 pixels.
     */
    public int getScrollRange() {
        return (int) (mScale * 86_400_000);
    }

    /**
     * Start of the shown day in epoch milliseconds; offsets and nowTime are treated as
     * milliseconds after it.
     */
    private long mDayStartTime;

    /**
     * Sets mPosition to time minus the day start, then clamps it to 0..nowTime.
     */
    public void scrollTimeTo(long time) {
        scrollTimeBy(time - mDayStartTime - mPosition);
    }

    /**
     * Sets mPosition to nowTime minus time, clamped; time is read here as milliseconds after the
     * day start.
     */
    public void scrollTimeTo2(long time) {
        scrollTimeBy(nowTime - time - mPosition);
    }

    /**
     * postInvalidate allows this to be called off the UI thread.
     */
    public synchronized void setCloudFile(List<RecordBean.Data.DataBean> list) {
        mCloudFileList = list;
        postInvalidate();
    }

    public void setCurrentDate(long time) {
        mDayStartTime = time;
        postInvalidate();
    }

    /**
     * Clamps the span to between one minute and 24 hours. It rescales and rebuilds mScrollY so the
     * centre time stays put while zooming.
     */
    public void setFactor(int factor) {
        if (factor != mFactor) {
            mFactor = Math.max(Math.min(mMaxFactor, factor), mMinFactor);
            mScale = getMeasuredHeight() / (double) mFactor;
            mScrollY = (int) (mPosition * mScale);
            invalidate();
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setSupportDoublePointer(boolean enable) {
        iSupportDoublePointer = enable;
    }

    public void smoothScrollTimeTo(long time) {
        smoothScrollTimeBy(time - mDayStartTime - mPosition);
    }

    /**
     * Only stores the value and does not redraw; a later invalidate picks it up.
     */
    public void setNowTime(long currentTimeMillis) {
        nowTime = currentTimeMillis;
    }

    public long getNowTime() {
        return nowTime;
    }

    public void setNowSecond(long nowSecond) {
        this.nowSecond = nowSecond;
    }

    public long getNowSecond() {
        return nowSecond;
    }

    /**
     * Returns how many pixels 3,000,000 ms (50 minutes) covers at the current scale.
     */
    public int getTopDistance() {
        int start = Math.max(0, (int) (Math.ceil(mStartTime / (double) (60 * 60 * 1000)) * (60 * 60 * 1000)));
        return (int) (mScale * 3_000_000);
    }

    /**
     * Horizontal end of the label column: start padding, the width of "00:00" and a 15dp gap.
     */
    public int getLeftDistance() {
        float maxWidth = mTimePaint.measureText("00:00");
        int lineMarginLeft = DisplayUtils.dip2px(15);
        return (int) (maxWidth + mLabelSlotStartPadding + lineMarginLeft);
    }

    public void setLineColor(int color) {
        mLinePaint.setColor(color);
    }

    /**
     * Receives drag start and stop, zoom start and stop, and position changes. Calls come from the
     * touch and scroll paths on the UI thread.
     */
    public interface OnScrollListener {

        void onStartDragScroll(PlaybackTimeBar2 view);

        void onStopDragScroll(PlaybackTimeBar2 view);

        void onStartZoom(PlaybackTimeBar2 view);

        void onStopZoom(PlaybackTimeBar2 view);

        void onScrollChanged(PlaybackTimeBar2 view, long startTime, long endTime);

    }

}
