/*
 * Draws day-group headers over a RecyclerView of notifications, asking a SectionCallback which
 * rows start a group and which Notification supplies the day name. getItemOffsets reserves
 * headerOffset pixels above each group's first row, and onDrawOver paints one reused, detached
 * header view into that space after the rows are drawn. With sticky set, the header of the topmost
 * visible group stays pinned at the top edge instead of scrolling off.
 */
package sa.ixroro.winchprovider.Ui.NotificationMessage;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sa.ixroro.winchprovider.Model.Notification;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.MyApplication;

public class RecyclerSectionItemDecorationNotification extends RecyclerView.ItemDecoration {

    /**
     * Pixels reserved above each section's first row; the header is drawn ending at that row's
     * top, so a value smaller than the header's height lets it overlap the row above.
     */
    private final int headerOffset;
    private final boolean sticky;
    private final SectionCallback sectionCallback;

    /**
     * Inflated and sized once on the first draw, then reused for every header; it is never added
     * to the RecyclerView.
     */
    private View headerView;
    private TextView header;

    public RecyclerSectionItemDecorationNotification(int headerOffset, boolean sticky, SectionCallback sectionCallback) {
        this.headerOffset = headerOffset;
        this.sticky = sticky;
        this.sectionCallback = sectionCallback;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        if (sectionCallback.isSection(pos)) {
            outRect.top = headerOffset;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (headerView == null) {
            headerView = inflateHeaderView(parent);
            header = headerView.findViewById(R.id.dayName);

            // The system never measures or lays out a view that is not attached, so it is sized
            // here by hand before it can be drawn.
            fixLayoutSize(headerView, parent);


        }

        Notification previousHeader = null;
        // Walks only the children currently on screen, in child order.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            final int position = parent.getChildAdapterPosition(child);
            final Notification header = sectionCallback.getSectionHeader(position);
            String days;

            // Any day name other than today or yesterday, week included, gets the last-week label.
            switch (header.getNameDay()) {
                case "today":
                    days = MyApplication.getAppContext().getString(R.string.today);
                    break;
                case "yesterday":
                    days = MyApplication.getAppContext().getString(R.string.yesterday);
                    break;
                case "week":
                    days = MyApplication.getAppContext().getString(R.string.last_week);
                    break;
                default:
                    days = MyApplication.getAppContext().getString(R.string.last_week);
            }


            // The single header view is relabelled before each possible draw, so each drawn header
            // carries the day of its own row.
            this.header.setText(days);

            // The first visible row always gets a header, which becomes the pinned one when sticky
            // is set; later rows get one only when they start a new day group.
            if (previousHeader == null || !previousHeader.getNameDay().equals(header.getNameDay()) || sectionCallback.isSection(position)) {
                drawHeader(c, child, headerView);
                previousHeader = header;
            }
        }
    }

    private void drawHeader(Canvas c, View child, View headerView) {
        c.save();
        if (sticky) {
            // Example: a row whose top is 20 px under a 50 px header draws the header at 0 when
            // sticky, and at -30, partly off screen, when not.
            c.translate(0, Math.max(0, child.getTop() - headerView.getHeight()));
        } else {
            c.translate(0, child.getTop() - headerView.getHeight());
        }
        headerView.draw(c);
        c.restore();
    }

    private View inflateHeaderView(RecyclerView parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_header, parent, false);
    }

    private void fixLayoutSize(View view, ViewGroup parent) {

        // Width is fixed to the parent's and height is left unconstrained; getChildMeasureSpec
        // then subtracts the parent's padding and applies the header's own layout params.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                 parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        // Laying out at the origin only gives the view its size; drawHeader moves the canvas, not
        // the view.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

    }

    public interface SectionCallback {
        boolean isSection(int position);

        Notification getSectionHeader(int position);
    }
}
