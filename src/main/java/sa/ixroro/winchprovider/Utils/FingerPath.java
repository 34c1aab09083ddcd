package sa.ixroro.winchprovider.Utils;

import android.graphics.Path;

import java.io.Serializable;

/**
 * One stroke drawn on a PaintView: its colour, width and path. Serializable, so the list can ride
 * in the intent that reopens the drawing; a Path can't be written, so that copy carries no path
 * (PaintActivity takes the strokes from SingletonPathPaint).
 */
public class FingerPath implements Serializable {
    public int color;
    public int strokeWidth;
    public transient Path path;

    public FingerPath(int color, int strokeWidth, Path path) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.path = path;
    }
}
