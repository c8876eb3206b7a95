/*
 * Mutable bean for one DOWNLOAD_TASK_INFO row. DownloadTaskInfoDao builds it from a cursor through
 * the six-argument constructor, or refills an existing one through the setters, and after an
 * insert writes the row id back with setId. HlsDownloader creates one instance per key and per
 * segment, each with a null id and status "0".
 */
package com.dravara.hls.wish.dao;

/**
 * One file (HLS key or segment) of a downloaded program. status "0" waiting, "1" done; fileName is
 * relative to the program's download folder.
 */
public class DownloadTaskInfo {
    /**
     * A null id means the row is not yet stored. The DAO's hasKey checks exactly this.
     */
    private Long id;
    /**
     * Must be non-null when saved. The column is declared NOT NULL, and the DAO binds it with no
     * null check.
     */
    private String memberId;
    private String programId;
    private String downloadUrl;
    private String fileName;
    private String status;

    public DownloadTaskInfo(Long id, String memberId, String programId, String downloadUrl,
            String fileName, String status) {
        this.id = id;
        this.memberId = memberId;
        this.programId = programId;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.status = status;
    }

    public DownloadTaskInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMemberId() {
        return this.memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getProgramId() {
        return this.programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
