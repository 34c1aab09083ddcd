/*
 * Touch events build one Path per stroke: ACTION_DOWN starts it and adds it to the list at once,
 * ACTION_MOVE extends it with smoothed curves, and ACTION_UP ends it. onDraw and getBitmap both
 * paint the list through drawPaths, so the screen and the exported image show the same strokes.
 * init replaces the list, and undo drops its last entry.
 */
package sa.ixroro.winchprovider.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A view the finger draws on (the car's condition over its outline, shown as this view's
 * background). Strokes are kept as FingerPaths so they can be undone and handed back later;
 * getBitmap() renders the background and the strokes.
 */
public class PaintView extends View {
    private static final int STROKE_WIDTH = 12;
    private static final int COLOR = Color.RED;

    /**
     * getPaths hands out this list itself, so changes a caller makes to it show on the next
     * redraw.
     */
    private ArrayList<FingerPath> paths = new ArrayList<>();
    private final Paint paint = new Paint();
    /**
     * The stroke being drawn; null between an ACTION_UP and the next ACTION_DOWN, which is what
     * the MOVE and UP branches check.
     */
    private Path current;
    private float lastX, lastY;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Starts with the given strokes (kept from an earlier drawing), or with none when null. */
    public void init(DisplayMetrics metrics, ArrayList<FingerPath> previous) {
        // A new list, so undo and new strokes do not change the caller's list, though the
        // FingerPath objects in it are shared.
        paths = previous != null ? new ArrayList<>(previous) : new ArrayList<>();
        invalidate();
    }

    public ArrayList<FingerPath> getPaths() {
        return paths;
    }

    /** Removes the last stroke. */
    public void undo() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            invalidate();
        }
    }

    public Bitmap getBitmap() {
        // createBitmap throws on a zero size, which getWidth and getHeight return before layout.
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill makes areas that are transparent in the background come out white in the
        // bitmap.
        canvas.drawColor(Color.WHITE);
        if (getBackground() != null) {
            getBackground().setBounds(0, 0, width, height);
            getBackground().draw(canvas);
        }
        drawPaths(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPaths(canvas);
    }

    private void drawPaths(Canvas canvas) {
        for (FingerPath fp : paths) {
            paint.setColor(fp.color);
            paint.setStrokeWidth(fp.strokeWidth);
            canvas.drawPath(fp.path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(x, y);
                // Added on touch-down, so the stroke shows while it is drawn and undo can remove
                // it.
                paths.add(new FingerPath(COLOR, STROKE_WIDTH, current));
                break;
            case MotionEvent.ACTION_MOVE:
                // The last point is the control point and the midpoint is the end, e.g. last
                // (10,10) and now (20,30) curve to (15,20).
                if (current != null) current.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // The curves stop at midpoints, so this line carries the stroke to where the
                // finger lifted.
                if (current != null) current.lineTo(x, y);
                current = null;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
