package storage;

/** One recorded video: its file, its size in bytes, its status (1 recording, 0 finished) and when it began. */
public class VideoRecord {
    public String path;
    public long size;
    public int status;
    /**
     * Milliseconds since the epoch, the same number as in the file's name.
     */
    public long time;
}
