package sa.ixroro.winchprovider.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A text view counting the time passed since a wall-clock base (System.currentTimeMillis terms,
 * e.g. a trip's start time from the server), shown as MM:SS or H:MM:SS and updated every second.
 */
public class Chronometer extends TextView {
    private long base;
    private boolean running;
    private OnChronometerTickListener onChronometerTickListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            updateText();
            if (onChronometerTickListener != null) onChronometerTickListener.onChronometerTick(Chronometer.this);
            postDelayed(this, 1000);
        }
    };

    public Chronometer(Context context) {
        super(context);
    }

    public Chronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBase(long base) {
        this.base = base;
        updateText();
    }

    public void start() {
        if (running) return;
        running = true;
        post(tick);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        this.onChronometerTickListener = listener;
    }

    private void updateText() {
        long seconds = Math.max(0, (System.currentTimeMillis() - base) / 1000);
        long hours = seconds / 3600;
        if (hours > 0) {
            setText(String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60));
        } else {
            setText(String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }

    public interface OnChronometerTickListener {
        void onChronometerTick(Chronometer chronometer);
    }
}
