package com.dravara.hls.wish.downloader.core;

/**
 * Result of HlsDownloader.downloadHlsNew, delivered on the main thread.
 */
public interface HlsDownloaderListener {

    /**
     * The download is stored and queued.
     */
    void onTaskAdded();

    void onDownloadFailed(String message);
}
