package sa.ixroro.winchprovider.AudioRecorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.SystemClock;

import java.io.File;

/**
 * Records a voice note from the microphone with Android's MediaRecorder into the app's cache
 * directory: new AudioRecording(context).setNameFile("/name.ogg").start(listener), then stop(false)
 * hands the file and its length to listener.onStop, stop(true) throws it away (onCancel).
 */
public class AudioRecording {
    private final Context context;
    private String nameFile;
    private MediaRecorder recorder;
    private AudioListener listener;
    private File file;
    private long startedAt;

    public AudioRecording(Context context) {
        this.context = context;
    }

    public AudioRecording setNameFile(String nameFile) {
        this.nameFile = nameFile;
        return this;
    }

    /**
     * Starts recording; a recorder that cannot start reports through onError and leaves nothing
     * running.
     */
    public AudioRecording start(AudioListener listener) {
        this.listener = listener;
        file = new File(context.getCacheDir(), nameFile);
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.OGG);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.OPUS);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startedAt = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            release();
            listener.onError(e);
        }
        return this;
    }

    /**
     * Ends the recording. With cancel the file is deleted and onCancel called; otherwise onStop
     * gets the file and how long the recording ran.
     */
    public void stop(boolean cancel) {
        if (recorder == null) return;
        long length = SystemClock.elapsedRealtime() - startedAt;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped right after starting: no valid data was recorded
            release();
            file.delete();
            listener.onError(e);
            return;
        }
        release();
        if (cancel) {
            file.delete();
            listener.onCancel();
        } else {
            listener.onStop(new RecordingItem(file.getAbsolutePath(), length));
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
