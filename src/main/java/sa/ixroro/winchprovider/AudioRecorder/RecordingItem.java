package sa.ixroro.winchprovider.AudioRecorder;

/**
 * A finished voice recording: the file it was written to and its length in milliseconds.
 */
public class RecordingItem {
    private final String filePath;
    private final long length;

    public RecordingItem(String filePath, long length) {
        this.filePath = filePath;
        this.length = length;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getLength() {
        return length;
    }
}
