/*
 * Plain data holder for one downloaded item: identifiers, movie and drama titles and posters in
 * two languages, playback bounds, and download location and state. Every field is a String except
 * the Long id. A record is filled either by the all-fields constructor or by the no-argument
 * constructor followed by setters, then read back through the matching getters. No method checks,
 * converts or links any value.
 */
package com.dravara.hls.wish.dao;

public class DownloadItemInfo {
    /**
     * A boxed Long so that it can be null, which is what the no-argument constructor leaves it as
     * until setId is called.
     */
    private Long id;
    private String memberId;
    private String movieId;
    /**
     * The _zh_HK and _en fields keep one title per language side by side. Each getter returns only
     * its own field, with no fallback to the other language.
     */
    private String movieTitle_zh_HK;
    private String movieTitle_en;
    private String moviePoster;
    private String programGuid;
    private String expiryDate;
    private String resolutionId;
    private String language;
    /**
     * Start and end positions are stored as text, so any arithmetic on them needs a parse and a
     * null check first.
     */
    private String startPosition;
    private String endPosition;
    /**
     * Drama fields sit alongside the movie fields in one record. Nothing in this class requires
     * either group to be filled or left empty.
     */
    private String dramaId;
    private String seasonId;
    private String seasonNumber;
    private String season;
    private String episode;
    private String dramaTitle_zh_HK;
    private String dramaTitle_en;
    private String dramaPoster;
    private String downloadUrl;
    private String downloadFileName;
    private String downloadPath;
    /**
     * Status and progress are free text too; any string, null included, is accepted.
     */
    private String downloadStatus;
    private String downloadRootPath;
    private String progress;

    /**
     * Argument order differs from field order. downloadRootPath is the 22nd of 26 arguments, right
     * after downloadUrl and before downloadFileName. Positional callers must follow this list, not
     * the field declarations, or the path values land in the wrong fields.
     */
    public DownloadItemInfo(Long id, String memberId, String movieId,
            String movieTitle_zh_HK, String movieTitle_en, String moviePoster,
            String programGuid, String expiryDate, String resolutionId,
            String language, String startPosition, String endPosition,
            String dramaId, String seasonId, String seasonNumber, String season,
            String episode, String dramaTitle_zh_HK, String dramaTitle_en,
            String dramaPoster, String downloadUrl, String downloadRootPath,
            String downloadFileName, String downloadPath, String downloadStatus,
            String progress) {
        this.id = id;
        this.memberId = memberId;
        this.movieId = movieId;
        this.movieTitle_zh_HK = movieTitle_zh_HK;
        this.movieTitle_en = movieTitle_en;
        this.moviePoster = moviePoster;
        this.programGuid = programGuid;
        this.expiryDate = expiryDate;
        this.resolutionId = resolutionId;
        this.language = language;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.dramaId = dramaId;
        this.seasonId = seasonId;
        this.seasonNumber = seasonNumber;
        this.season = season;
        this.episode = episode;
        this.dramaTitle_zh_HK = dramaTitle_zh_HK;
        this.dramaTitle_en = dramaTitle_en;
        this.dramaPoster = dramaPoster;
        this.downloadUrl = downloadUrl;
        this.downloadFileName = downloadFileName;
        this.downloadPath = downloadPath;
        this.downloadStatus = downloadStatus;
        this.downloadRootPath = downloadRootPath;
        this.progress = progress;
    }

    /**
     * Leaves every field null, id included, until the setters fill them.
     */
    public DownloadItemInfo() {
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

    public String getMovieId() {
        return this.movieId;
    }

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    public String getMovieTitle_zh_HK() {
        return this.movieTitle_zh_HK;
    }

    public void setMovieTitle_zh_HK(String movieTitle_zh_HK) {
        this.movieTitle_zh_HK = movieTitle_zh_HK;
    }

    public String getMovieTitle_en() {
        return this.movieTitle_en;
    }

    public void setMovieTitle_en(String movieTitle_en) {
        this.movieTitle_en = movieTitle_en;
    }

    public String getMoviePoster() {
        return this.moviePoster;
    }

    public void setMoviePoster(String moviePoster) {
        this.moviePoster = moviePoster;
    }

    public String getProgramGuid() {
        return this.programGuid;
    }

    public void setProgramGuid(String programGuid) {
        this.programGuid = programGuid;
    }

    public String getExpiryDate() {
        return this.expiryDate;
    }

    /**
     * The parameter is named expireDate but it writes the expiryDate field that getExpiryDate
     * returns.
     */
    public void setExpiryDate(String expireDate) {
        this.expiryDate = expireDate;
    }

    public String getResolutionId() {
        return this.resolutionId;
    }

    public void setResolutionId(String resolutionId) {
        this.resolutionId = resolutionId;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Returns the raw text. Callers must parse it and handle null for a record where it was never
     * set.
     */
    public String getStartPosition() {
        return this.startPosition;
    }

    public void setStartPosition(String startPosition) {
        this.startPosition = startPosition;
    }

    public String getEndPosition() {
        return this.endPosition;
    }

    public void setEndPosition(String endPosition) {
        this.endPosition = endPosition;
    }

    public String getDramaId() {
        return this.dramaId;
    }

    public void setDramaId(String dramaId) {
        this.dramaId = dramaId;
    }

    public String getSeasonId() {
        return this.seasonId;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    /**
     * seasonNumber and season are separate fields with their own setters, and nothing keeps the
     * two in step.
     */
    public String getSeasonNumber() {
        return this.seasonNumber;
    }

    public void setSeasonNumber(String seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public String getSeason() {
        return this.season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getEpisode() {
        return this.episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getDramaTitle_zh_HK() {
        return this.dramaTitle_zh_HK;
    }

    public void setDramaTitle_zh_HK(String dramaTitle_zh_HK) {
        this.dramaTitle_zh_HK = dramaTitle_zh_HK;
    }

    public String getDramaTitle_en() {
        return this.dramaTitle_en;
    }

    public void setDramaTitle_en(String dramaTitle_en) {
        this.dramaTitle_en = dramaTitle_en;
    }

    public String getDramaPoster() {
        return this.dramaPoster;
    }

    public void setDramaPoster(String dramaPoster) {
        this.dramaPoster = dramaPoster;
    }

    /**
     * Returns the stored URL unchanged; nothing here checks its format.
     */
    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadFileName() {
        return this.downloadFileName;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }

    public String getDownloadPath() {
        return this.downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getDownloadStatus() {
        return this.downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * downloadRootPath and downloadPath are stored apart. Neither getter combines them, so any
     * joined path has to be built outside this class.
     */
    public String getDownloadRootPath() {
        return this.downloadRootPath;
    }

    public void setDownloadRootPath(String downloadRootPath) {
        this.downloadRootPath = downloadRootPath;
    }

    public String getProgress() {
        return this.progress;
    }

    /**
     * Stores progress as given, with no range or format check.
     */
    public void setProgress(String progress) {
        this.progress = progress;
    }

}
