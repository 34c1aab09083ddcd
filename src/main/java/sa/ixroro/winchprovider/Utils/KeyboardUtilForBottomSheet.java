/*
 * Works from the constructor alone. A global-layout listener on the window's decor view measures
 * the covered height on each layout pass and pads the content, and an attach-state listener
 * removes it on detach and adds it back on reattach.
 */
package sa.ixroro.winchprovider.Utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a bottom sheet's content above the soft keyboard: while the keyboard covers the bottom of
 * the window, the content gets that much bottom padding.
 */
public class KeyboardUtilForBottomSheet {

    public KeyboardUtilForBottomSheet(Activity activity, View content) {
        View decorView = activity.getWindow().getDecorView();
        // Captured once, so the added amount is always relative to the padding the content had at
        // construction.
        int basePadding = content.getPaddingBottom();
        ViewTreeObserver.OnGlobalLayoutListener listener = () -> {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            // For example, a root height of 2000 and a visible bottom of 1200 give 800 covered, so
            // the padding becomes base plus 800; with no keyboard it returns to base.
            int covered = decorView.getRootView().getHeight() - visible.bottom;
            int padding = covered > 0 ? basePadding + covered : basePadding;
            if (content.getPaddingBottom() != padding) {
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), padding);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removed before adding, so the listener registered in the constructor is not
                // registered twice.
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
        });
    }
}
