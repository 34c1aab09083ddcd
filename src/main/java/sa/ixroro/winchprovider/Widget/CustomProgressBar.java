/*
 * Shows a looping frame animation as a loading indicator. Each constructor inflates the
 * progressbar layout into this view, sets the animation drawable as the inner image's background
 * and blocks focus from the children. The animation is read back from that background and started
 * when the view is attached or made visible, and stopped whenever visibility is set to anything
 * else.
 */
package sa.ixroro.winchprovider.Widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import sa.ixroro.winchprovider.R;

/**
 * Loading indicator that plays the frame animation in R.drawable.default_eta_animation while the
 * view is visible. Each instance holds its own AnimationDrawable in an instance field.
 */
public class CustomProgressBar extends RelativeLayout {

    /**
     * Image from the inflated layout whose background holds the animation drawable; both
     * constructors set it, so it is ready before attach.
     */
    ImageView ivLoader;
    /**
     * Null until the view is attached or startAnimation runs, which is why stopAnimation checks
     * for null before stopping.
     */
    AnimationDrawable frameAnimation;

    public CustomProgressBar(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.progressbar, this, true);
        ivLoader = findViewById(R.id.progress);
        ivLoader.setBackgroundResource(R.drawable.default_eta_animation);
        // Blocks focus from descendants so the inner image never takes focus.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.progressbar, this, true);
        ivLoader = findViewById(R.id.progress);
        ivLoader.setBackgroundResource(R.drawable.default_eta_animation);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast requires the background set in the constructor to be an AnimationDrawable;
        // starting is posted so it runs after attach finishes.
        frameAnimation = (AnimationDrawable) ivLoader.getBackground();
        // Start the animation.
        post(new Runnable() {
            @Override
            public void run() {
                // Visibility is checked again because the view may have been hidden between
                // posting and running.
                if (getVisibility() == VISIBLE)
                    frameAnimation.start();
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        // Calls super first so that a posted start sees the new visibility when it checks it.
        super.setVisibility(visibility);

        if (visibility == VISIBLE)
            startAnimation();
        else
            stopAnimation();
    }

    public void stopAnimation() {
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
    }

    public void startAnimation() {
        // Starts at once when the drawable exists, and also posts a start that only runs if the
        // view is still visible by then.
        frameAnimation = (AnimationDrawable) ivLoader.getBackground();
        // Start the animation.
        post(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() == VISIBLE)
                    frameAnimation.start();
            }
        });

        if (frameAnimation != null) {
            frameAnimation.start();
        }
    }
}
