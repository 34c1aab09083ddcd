/*
 * Stand-in for the LoopView library (com.weigan:loopView), which no registry serves. Written for
 * this project with only the members the app calls.
 *
 * A plain wheel: the selected item sits in the middle between two lines, with its neighbours
 * above and below drawn smaller and lighter. The list loops (after the last item comes the
 * first). A vertical drag turns the wheel, a fling keeps it turning and slowing down, and a tap
 * on a neighbour brings that one to the middle; the wheel always comes to rest on an item.
 * getSelectedItem() is the index of the item in the middle, or, while the wheel is still moving
 * after a gesture, of the item it will come to rest on.
 */
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {

    /** Items drawn on each side of the selected one. */
    private static final int ITEMS_EACH_SIDE = 2;
    private static final int SETTLE_DURATION_MS = 250;
    private static final int CENTER_COLOR = 0xFF313131;
    private static final int OUTER_COLOR = 0xFFAFAFAF;
    private static final int LINE_COLOR = 0xFFD5D5D5;

    private final List<String> items = new ArrayList<>();
    private int initPosition;
    /** The index the wheel rests on, or will rest on once the current motion ends. */
    private int selected;
    /** The (unwrapped, fractional) item position now drawn in the middle. */
    private float position;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private final float textSize;
    private final float itemHeight;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean dragging;

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                position = scroller.getCurrY() / itemHeight;
                invalidate();
                postOnAnimation(this);
            } else {
                position = selected;
                invalidate();
            }
        }
    };

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics());
        itemHeight = textSize * 2f;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));

        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setClickable(true);
        setFocusable(true);
    }

    /** The wheel's items; the selection goes back to the initial position. */
    public void setItems(List<String> list) {
        items.clear();
        if (list != null) items.addAll(list);
        stopMotion();
        selected = validIndex(initPosition);
        position = selected;
        requestLayout();
        selectionChanged();
    }

    /** Index to show selected; an index outside the items selects the first one. */
    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
        stopMotion();
        selected = validIndex(initPosition);
        position = selected;
        selectionChanged();
    }

    /** Index of the selected item (0 while there are no items). */
    public int getSelectedItem() {
        return items.isEmpty() ? 0 : selected;
    }

    // ---------------------------------------------------------------------------------------

    private int validIndex(int index) {
        return index >= 0 && index < items.size() ? index : 0;
    }

    private int wrap(int index) {
        int size = items.size();
        return size == 0 ? 0 : ((index % size) + size) % size;
    }

    private void selectionChanged() {
        setContentDescription(items.isEmpty() ? null : items.get(selected));
        invalidate();
    }

    private void stopMotion() {
        removeCallbacks(animationStep);
        scroller.forceFinished(true);
        dragging = false;
    }

    /** Turns the wheel to rest on the (unwrapped) item index. */
    private void settleOn(int target) {
        selected = wrap(target);
        selectionChanged();
        int from = Math.round(position * itemHeight);
        int to = Math.round(target * itemHeight);
        removeCallbacks(animationStep);
        scroller.forceFinished(true);
        scroller.startScroll(0, from, 0, to - from, SETTLE_DURATION_MS);
        postOnAnimation(animationStep);
    }

    /** Keeps the wheel turning at the given speed (pixels per second), resting on an item. */
    private void fling(int velocity) {
        removeCallbacks(animationStep);
        scroller.forceFinished(true);
        scroller.fling(0, Math.round(position * itemHeight), 0, velocity, 0, 0,
                Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
        int target = Math.round(scroller.getFinalY() / itemHeight);
        scroller.setFinalY(Math.round(target * itemHeight));
        selected = wrap(target);
        selectionChanged();
        postOnAnimation(animationStep);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        textPaint.setTextSize(textSize);
        for (String item : items) {
            if (item != null) widest = Math.max(widest, textPaint.measureText(item));
        }
        int wantedWidth = (int) Math.ceil(widest + itemHeight) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(itemHeight * (2 * ITEMS_EACH_SIDE + 1))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(
                resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = centerY();
        float half = itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), centerY - half, getWidth() - getPaddingRight(),
                centerY - half, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + half, getWidth() - getPaddingRight(),
                centerY + half, linePaint);
        if (items.isEmpty()) return;

        int base = (int) Math.floor(position);
        float fraction = position - base;
        int shown = ITEMS_EACH_SIDE + 1;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        for (int i = -shown; i <= shown; i++) {
            float offset = i - fraction;
            float distance = Math.abs(offset);
            if (distance > shown) continue;
            String text = items.get(wrap(base + i));
            if (text == null) continue;
            float scale = 1f - Math.min(distance, shown) * 0.12f;
            textPaint.setTextSize(textSize * scale);
            textPaint.setColor(distance < 0.5f ? CENTER_COLOR : OUTER_COLOR);
            textPaint.setAlpha(Math.round(255 * Math.max(0.25f, 1f - distance * 0.25f)));
            textPaint.getFontMetrics(fontMetrics);
            float baseline = centerY + offset * itemHeight - (fontMetrics.ascent + fontMetrics.descent) / 2f;
            canvas.drawText(text, centerX, baseline, textPaint);
        }
        canvas.restore();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) return super.onTouchEvent(event);
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopMotion();
                downY = y;
                lastY = y;
                ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    lastY = y;
                }
                if (dragging) {
                    position -= (y - lastY) / itemHeight;
                    lastY = y;
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                recycleTracker();
                if (dragging) {
                    dragging = false;
                    if (Math.abs(velocity) > minFlingVelocity) {
                        fling(Math.round(-velocity));
                    } else {
                        settleOn(Math.round(position));
                    }
                } else {
                    int steps = Math.round((y - centerY()) / itemHeight);
                    settleOn(Math.round(position) + steps);
                    performClick();
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                dragging = false;
                settleOn(Math.round(position));
                return true;

            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopMotion();
        position = selected;
        recycleTracker();
        super.onDetachedFromWindow();
    }
}
