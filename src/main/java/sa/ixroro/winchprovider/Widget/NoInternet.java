/*
 * Offline notice with a hint text and a retry button. Both constructors inflate the no_internet
 * layout into this view, keep references to the hint and button and block focus from descendants.
 * A caller registers a retry callback, which each button click forwards to; until one is
 * registered the button has no click handler set here.
 */
package sa.ixroro.winchprovider.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sa.ixroro.winchprovider.R;

public class NoInternet extends RelativeLayout {
    TextView tvHint;
    Button btnRetry;
    private OnRetryClickListener listener;

    public NoInternet(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.no_internet, this, true);
        tvHint = findViewById(R.id.tv_hint);
        btnRetry = findViewById(R.id.btn_retry);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }


    public NoInternet(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.no_internet, this, true);
        tvHint = findViewById(R.id.tv_hint);
        btnRetry = findViewById(R.id.btn_retry);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Replaces the button's click handler each time; the handler checks the passed listener for
     * null, so passing null makes clicks do nothing.
     */
    public void setOnRetryClickListener(final OnRetryClickListener listener) {
        this.listener = listener;
        btnRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick();
            }
        });
    }

    /**
     * Callback run when the retry button is clicked.
     */
    public interface OnRetryClickListener {
        void onClick();
    }

}
