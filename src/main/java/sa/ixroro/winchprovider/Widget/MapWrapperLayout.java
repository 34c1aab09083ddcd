/*
 * Frame layout that tells a listener when a touch gesture starts and ends while still passing
 * every event on to its children. dispatchTouchEvent reads the masked action before normal
 * dispatch; setOnTouchesListener installs the listener, and with none set nothing is reported.
 */
package sa.ixroro.winchprovider.Widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Layout that reports the start and end of touches to a listener.
 */
public class MapWrapperLayout extends FrameLayout {

    private OnTouchesListener mOnTouchesListener;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mOnTouchesListener != null) {
            // The masked action drops pointer index bits; only the first finger's down starts a
            // gesture and up or cancel ends it, while moves and extra pointers go unreported.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mOnTouchesListener.onTouchStarted(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mOnTouchesListener.onTouchEnded(event);
                    break;
            }
        }
        // Always dispatches normally, so the listener can observe events but never consume them.
        return super.dispatchTouchEvent(event);
    }

    public void setOnTouchesListener(OnTouchesListener listener) {
        mOnTouchesListener = listener;
    }

    /**
     * Callback for receiving touch events.
     */
    public interface OnTouchesListener {

        public void onTouchStarted(MotionEvent event);

        public void onTouchEnded(MotionEvent event);
    }
}
