package sa.ixroro.winchprovider.Utils.Ui;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid with as many columns of at least the given width (in pixels) as the list's width holds.
 */
public class VarColumnGridLayoutManager extends GridLayoutManager {
    private final int minColumnWidth;

    public VarColumnGridLayoutManager(Context context, int minColumnWidth) {
        super(context, 1);
        this.minColumnWidth = minColumnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0 && minColumnWidth > 0) {
            setSpanCount(Math.max(1, width / minColumnWidth));
        }
        super.onLayoutChildren(recycler, state);
    }
}
