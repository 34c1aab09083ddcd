package sa.ixroro.winchprovider.Utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Keeps a bottom sheet's content above the soft keyboard: while the keyboard covers the bottom of
 * the window, the content gets that much bottom padding.
 */
public class KeyboardUtilForBottomSheet {

    public KeyboardUtilForBottomSheet(Activity activity, View content) {
        View decorView = activity.getWindow().getDecorView();
        int basePadding = content.getPaddingBottom();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int covered = decorView.getRootView().getHeight() - visible.bottom;
            int padding = covered > 0 ? basePadding + covered : basePadding;
            if (content.getPaddingBottom() != padding) {
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), padding);
            }
        });
    }
}
