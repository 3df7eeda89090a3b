package com.obremex.secretlock.calculatorvault.common;

/**
 * A lock background: its remote thumbnail, the local file it is downloaded to, and whether that
 * file is there yet.
 */
public class MediaItem {
    /**
     * False while localPath does not yet hold the downloaded file; thumbUrl is the remote source.
     */
    public boolean downloaded;
    public String thumbUrl;
    public String localPath;

    public MediaItem(boolean downloaded, String thumbUrl, String localPath) {
        this.downloaded = downloaded;
        this.thumbUrl = thumbUrl;
        this.localPath = localPath;
    }
}
