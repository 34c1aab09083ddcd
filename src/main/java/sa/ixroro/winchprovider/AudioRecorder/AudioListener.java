/*
 * Callback contract for how a recording ended: stopped with its item, cancelled, or failed with an
 * exception.
 */
package sa.ixroro.winchprovider.AudioRecorder;

public interface AudioListener {
    void onStop(RecordingItem recordingItem);
    void onCancel();
    void onError(Exception e);
}
