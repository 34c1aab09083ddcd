/*
 * Inflates the chat input bar and turns touches on the microphone into a small state machine held
 * in two flags, recording and locked, whose steps are reported through RecordingListener. A press
 * starts the chronometer, moves decide between cancel and lock, and release or a cancelled gesture
 * ends it. Each ending goes through finish(), which resets both flags and restores the message row
 * before the listener hears the outcome. The text watcher swaps the send and microphone buttons on
 * its own, apart from the touch handling.
 */
package sa.ixroro.winchprovider.Widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import sa.ixroro.winchprovider.R;

/**
 * The chat's input bar: an attachment button, the message box, and a send button that replaces
 * the microphone while there is text. Holding the microphone records (the time counts up next to
 * "slide to cancel"); releasing it completes the recording, sliding left cancels it, sliding up
 * locks it so that it goes on without holding, until the microphone is pressed again. Without the
 * RECORD_AUDIO permission a press only asks for it.
 */
public class AudioRecordView extends FrameLayout {

    public interface RecordingListener {
        void onRecordingStarted();

        void onRecordingLocked();

        void onRecordingCompleted();

        void onRequestPermission();

        void onRecordingCanceled();
    }

    private View attachmentView, sendView, recordView, layoutMessage, layoutRecording;
    private EditText messageView;
    private TextView tvSlide;
    private Chronometer timeView;
    private RecordingListener listener;

    /**
     * recording is true from an accepted press until finish(); locked is set only while recording,
     * and both fall back to false together.
     */
    private boolean recording, locked;
    /**
     * Raw screen coordinates of the press, so later moves are measured from where the finger first
     * landed even if the view itself shifts.
     */
    private float downX, downY;

    public AudioRecordView(Context context) {
        super(context);
        init(context);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_audio_record_view, this, true);
        attachmentView = findViewById(R.id.iv_attachment);
        sendView = findViewById(R.id.iv_send);
        recordView = findViewById(R.id.iv_record);
        messageView = findViewById(R.id.et_message);
        layoutMessage = findViewById(R.id.layout_message);
        layoutRecording = findViewById(R.id.layout_recording);
        timeView = findViewById(R.id.tv_recording_time);
        tvSlide = findViewById(R.id.tv_slide_cancel);

        messageView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace alone counts as empty, so "   " keeps the microphone showing and the
                // send button hidden.
                boolean hasText = s.toString().trim().length() > 0;
                sendView.setVisibility(hasText ? VISIBLE : GONE);
                recordView.setVisibility(hasText ? GONE : VISIBLE);
            }
        });

        recordView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onRecordTouch(v, event);
            }
        });
    }

    private boolean onRecordTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // While locked the finger is already lifted, so the next press ends the recording
                // as completed instead of starting a new one.
                if (locked) {
                    finish();
                    if (listener != null) listener.onRecordingCompleted();
                    return true;
                }
                // The permission is checked on every press; without it nothing changes on screen
                // and the press is not consumed.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (listener != null) listener.onRequestPermission();
                    return false;
                }
                downX = event.getRawX();
                downY = event.getRawY();
                recording = true;
                layoutMessage.setVisibility(GONE);
                layoutRecording.setVisibility(VISIBLE);
                tvSlide.setText(R.string.slide_to_cancel);
                // The chronometer counts from wall-clock milliseconds, so its base must come from
                // System.currentTimeMillis().
                timeView.setBase(System.currentTimeMillis());
                timeView.start();
                if (listener != null) listener.onRecordingStarted();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves after a lock, or during a press that never started recording, have no
                // effect.
                if (!recording || locked) return true;
                // Cancel is tested before lock, so a diagonal move that is far enough both left
                // and up cancels. For example, on a bar 1080 px wide the finger must travel more
                // than 360 px left; with a 48 px high microphone it must rise more than 72 px to
                // lock.
                if (downX - event.getRawX() > getWidth() / 3f) {
                    finish();
                    if (listener != null) listener.onRecordingCanceled();
                } else if (downY - event.getRawY() > v.getHeight() * 1.5f) {
                    locked = true;
                    tvSlide.setText(R.string.recording_locked);
                    if (listener != null) listener.onRecordingLocked();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A locked recording outlives the lifted finger and keeps running here.
                if (recording && !locked) {
                    finish();
                    if (listener != null) listener.onRecordingCompleted();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken away by a parent counts as a cancel, not a completion, unless
                // the recording is already locked.
                if (recording && !locked) {
                    finish();
                    if (listener != null) listener.onRecordingCanceled();
                }
                return true;
        }
        return false;
    }

    /**
     * Clears the flags so that later events of the same gesture see no recording in progress.
     */
    private void finish() {
        recording = false;
        locked = false;
        timeView.stop();
        layoutRecording.setVisibility(GONE);
        layoutMessage.setVisibility(VISIBLE);
    }

    public void setRecordingListener(RecordingListener listener) {
        this.listener = listener;
    }

    public EditText getMessageView() {
        return messageView;
    }

    public View getSendView() {
        return sendView;
    }

    public View getRecordView() {
        return recordView;
    }

    public View getAttachmentView() {
        return attachmentView;
    }
}
