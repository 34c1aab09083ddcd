/*
 * Keeps one process-wide list of drawing strokes so they survive between PaintActivity instances.
 * getPaths creates an empty list when none is set, so it never returns null, though setPaths can
 * store null.
 */
package sa.ixroro.winchprovider;

import java.util.ArrayList;

import sa.ixroro.winchprovider.Utils.FingerPath;

public class SingletonPathPaint {
    private final static SingletonPathPaint instance = new SingletonPathPaint();

    ArrayList<FingerPath> paths;

    private SingletonPathPaint() {
    }
    public static SingletonPathPaint getInstance() {
        return instance;
    }
    public ArrayList<FingerPath> getPaths() {
        if (paths == null)
            paths = new ArrayList<>();
        return paths;
    }

    public void setPaths(ArrayList<FingerPath> paths) {
        this.paths = paths;
    }
}
