package com.dravara.hls.wish.downloader;

import com.dravara.hls.wish.dao.DownloadItemInfo;

import java.io.Serializable;
import java.util.List;

/**
 * One row of "My downloads": a movie, or a drama season whose episodes are in dramaList (null for
 * a movie).
 */
public class DownloadMovieEntity implements Serializable {

    private DownloadItemInfo downloadMovieInfo;
    private List<DownloadItemInfo> dramaList;

    public DownloadItemInfo getDownloadMovieInfo() {
        return downloadMovieInfo;
    }

    public void setDownloadMovieInfo(DownloadItemInfo downloadMovieInfo) {
        this.downloadMovieInfo = downloadMovieInfo;
    }

    public List<DownloadItemInfo> getDramaList() {
        return dramaList;
    }

    public void setDramaList(List<DownloadItemInfo> dramaList) {
        this.dramaList = dramaList;
    }
}
