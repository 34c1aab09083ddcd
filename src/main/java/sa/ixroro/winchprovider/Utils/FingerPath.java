package sa.ixroro.winchprovider.Utils;

import android.graphics.Path;

/** One stroke drawn on a PaintView: its colour, width and path. */
public class FingerPath {
    public int color;
    public int strokeWidth;
    public Path path;

    public FingerPath(int color, int strokeWidth, Path path) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.path = path;
    }
}
