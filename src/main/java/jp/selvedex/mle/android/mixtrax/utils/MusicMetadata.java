/*
 * Holds a MusicAccessor fixed at construction, plus a name, file size, duration and path that
 * start as empty strings and zero, so the getters return non-null strings unless a setter passes
 * null.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public class MusicMetadata {

    /**
     * Package-private and final: it is set once and visible to code in the same package.
     */
    final MusicAccessor accessor;
    private String name;
    private long fileSize;
    private long duration;
    private String filePath;

    public MusicMetadata(MusicAccessor accessor) {
        this.accessor = accessor;
        this.name = "";
        this.fileSize = 0L;
        this.duration = 0L;
        this.filePath = "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
