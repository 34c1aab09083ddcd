/*
 * Shows the time elapsed since a wall-clock base, refreshed by a Runnable that re-posts itself on
 * the view's queue once started. stop() and detaching from the window drop the pending post.
 * update() renders the text and notifies the tick listener, but only while running.
 */
package sa.ixroro.winchprovider.Widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * A text view counting up from a base time (wall-clock milliseconds, as System.currentTimeMillis()
 * gives them) as "mm:ss", or
 * "h:mm:ss" past the hour, once a second while started, telling its listener at each tick.
 */
public class Chronometer extends AppCompatTextView {

    public interface OnChronometerTickListener {
        void onChronometerTick(Chronometer chronometer);
    }

    private long base = System.currentTimeMillis();
    private boolean running;
    private OnChronometerTickListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Checked again because a post may already be queued when stop() runs.
            if (!running) return;
            update();
            postDelayed(this, 1000);
        }
    };

    public Chronometer(Context context) {
        super(context);
        update();
    }

    public Chronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        update();
    }

    public void setBase(long base) {
        this.base = base;
        update();
    }

    public long getBase() {
        return base;
    }

    public void start() {
        // Prevents a second chain of posts, which would update twice a second.
        if (running) return;
        running = true;
        post(tick);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        this.listener = listener;
    }

    private void update() {
        // A base in the future shows 00:00 instead of a negative time. Example: 3725 s gives hours
        // 1, minutes 62 % 60 = 2, seconds 5, so "1:02:05"; 125 s gives "02:05".
        long seconds = Math.max(0, System.currentTimeMillis() - base) / 1000;
        long hours = seconds / 3600;
        String text = hours > 0
                ? String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60)
                : String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
        setText(text);
        if (running && listener != null) listener.onChronometerTick(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }
}
