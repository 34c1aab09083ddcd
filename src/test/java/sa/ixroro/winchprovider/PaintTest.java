/*
 * Exercises the car-condition drawing screen: PaintActivity hosts a PaintView that gets a fixed
 * 400x600 layout, receives synthetic touch gestures, undoes one and is confirmed.
 * SingletonPathPaint holds the strokes beyond the activity, so it is emptied first and read again
 * at the end. Confirming with no strokes must leave the activity open. Confirming with strokes
 * finishes it with result code 1002 and a non-empty file named by the "carConditionUrl" extra.
 */
package sa.ixroro.winchprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import sa.ixroro.winchprovider.Utils.PaintView;

/**
 * Drawing the car's condition (opened by the car transport document at the start of a car
 * transport): strokes are drawn, undone, and the drawing is saved and handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintTest {

    /**
     * One gesture is three events sharing the down time t: down at the start, a move to the
     * midpoint 10 ms later, and up at the end 20 ms later. For (10,10) to (200,300) the move lands
     * on (105,155).
     */
    private static void stroke(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void aDrawingIsSavedAndHandedBackWithItsStrokesKeptForNextTime() {
        Host.freshDevice();
        // Strokes kept by an earlier test in the same run would otherwise count as drawn.
        SingletonPathPaint.getInstance().setPaths(null);
        PaintActivity paint = Robolectric.buildActivity(PaintActivity.class).setup().get();
        PaintView view = paint.findViewById(R.id.paintView);
        // A fixed size keeps every stroke coordinate below inside the view.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 600);

        // nothing drawn: nothing is saved
        paint.findViewById(R.id.btnConfirm).performClick();
        Host.idle();
        assertTrue(!paint.isFinishing());

        stroke(view, 10, 10, 200, 300);
        stroke(view, 50, 400, 300, 420);
        // Undo drops only the last stroke: one of the two remains.
        paint.findViewById(R.id.icClear).performClick();
        assertEquals(1, view.getPaths().size());

        paint.findViewById(R.id.btnConfirm).performClick();
        // Saving may finish after the click returns, so this polls until the activity finishes.
        Host.until("saved", paint::isFinishing);
        assertEquals(1002, shadowOf(paint).getResultCode());
        File saved = new File(shadowOf(paint).getResultIntent().getStringExtra("carConditionUrl"));
        assertTrue(saved.isFile() && saved.length() > 0);
        assertEquals(1, SingletonPathPaint.getInstance().getPaths().size());
    }
}
