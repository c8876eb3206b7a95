/*
 * Maps DownloadItemInfo objects to rows of the DOWNLOAD_ITEM_INFO SQLite table for greenDAO. It
 * creates and drops the table, binds an entity's 26 fields to statement parameters, and rebuilds
 * entities from cursor rows. Everything depends on one shared column order: the Properties
 * ordinals 0–25, the CREATE TABLE column list, the bind indexes 1–26 and the cursor offsets
 * offset+0 to offset+25 must all agree, so adding or moving a field means changing each of them
 * together. The greenDAO base class drives the calls: it binds values before running a statement,
 * reads rows back through readKey and readEntity, and passes a new row id to updateKeyAfterInsert.
 */
package com.dravara.hls.wish.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_ITEM_INFO".
 */
public class DownloadItemInfoDao extends AbstractDao<DownloadItemInfo, Long> {

    /**
     * Table name used in SQL. createTable and dropTable write the same name literally instead of
     * using this constant, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "DOWNLOAD_ITEM_INFO";

    /**
     * Properties of entity DownloadItemInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is also the column's position within the entity's block of a cursor
         * row (offset + ordinal), and one less than its parameter index in bindValues. Id is the
         * only key, and it is stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MemberId = new Property(1, String.class, "memberId", false, "MEMBER_ID");
        public final static Property MovieId = new Property(2, String.class, "movieId", false, "MOVIE_ID");
        /**
         * The column name doubles the underscore from the field name (MOVIE_TITLE_ZH__HK rather
         * than MOVIE_TITLE_ZH_HK), so hand-written SQL must use this exact spelling, as
         * createTable does.
         */
        public final static Property MovieTitle_zh_HK = new Property(3, String.class, "movieTitle_zh_HK", false, "MOVIE_TITLE_ZH__HK");
        public final static Property MovieTitle_en = new Property(4, String.class, "movieTitle_en", false, "MOVIE_TITLE_EN");
        public final static Property MoviePoster = new Property(5, String.class, "moviePoster", false, "MOVIE_POSTER");
        public final static Property ProgramGuid = new Property(6, String.class, "programGuid", false, "PROGRAM_GUID");
        public final static Property ExpiryDate = new Property(7, String.class, "expiryDate", false, "EXPIRY_DATE");
        public final static Property ResolutionId = new Property(8, String.class, "resolutionId", false, "RESOLUTION_ID");
        public final static Property Language = new Property(9, String.class, "language", false, "LANGUAGE");
        /**
         * Positions, status and progress are all held as String and stored as TEXT, so SQL
         * ordering and comparison on them is textual rather than numeric: "10" sorts before "9".
         */
        public final static Property StartPosition = new Property(10, String.class, "startPosition", false, "START_POSITION");
        public final static Property EndPosition = new Property(11, String.class, "endPosition", false, "END_POSITION");
        public final static Property DramaId = new Property(12, String.class, "dramaId", false, "DRAMA_ID");
        public final static Property SeasonId = new Property(13, String.class, "seasonId", false, "SEASON_ID");
        public final static Property SeasonNumber = new Property(14, String.class, "seasonNumber", false, "SEASON_NUMBER");
        public final static Property Season = new Property(15, String.class, "season", false, "SEASON");
        public final static Property Episode = new Property(16, String.class, "episode", false, "EPISODE");
        /**
         * Same doubled-underscore column naming as MOVIE_TITLE_ZH__HK.
         */
        public final static Property DramaTitle_zh_HK = new Property(17, String.class, "dramaTitle_zh_HK", false, "DRAMA_TITLE_ZH__HK");
        public final static Property DramaTitle_en = new Property(18, String.class, "dramaTitle_en", false, "DRAMA_TITLE_EN");
        public final static Property DramaPoster = new Property(19, String.class, "dramaPoster", false, "DRAMA_POSTER");
        public final static Property DownloadUrl = new Property(20, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property DownloadRootPath = new Property(21, String.class, "downloadRootPath", false, "DOWNLOAD_ROOT_PATH");
        public final static Property DownloadFileName = new Property(22, String.class, "downloadFileName", false, "DOWNLOAD_FILE_NAME");
        public final static Property DownloadPath = new Property(23, String.class, "downloadPath", false, "DOWNLOAD_PATH");
        /**
         * The table adds no constraint on which status strings may be stored; any text or NULL is
         * accepted.
         */
        public final static Property DownloadStatus = new Property(24, String.class, "downloadStatus", false, "DOWNLOAD_STATUS");
        public final static Property Progress = new Property(25, String.class, "progress", false, "PROGRESS");
    }

    /**
     * Builds the DAO from its table config alone, with no owning session.
     */
    public DownloadItemInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Also hands the owning DaoSession to the base class along with the config.
     */
    public DownloadItemInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "DOWNLOAD_ITEM_INFO" (...), which does nothing if the table already exists; with false,
        // SQLite reports an error in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here is the row layout that readKey and readEntity read by offset. _id
        // is INTEGER PRIMARY KEY, so SQLite uses it as the row id and fills it in when an insert
        // leaves it NULL. MEMBER_ID is the only column marked NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_ITEM_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MEMBER_ID\" TEXT NOT NULL ," + // 1: memberId
                "\"MOVIE_ID\" TEXT," + // 2: movieId
                "\"MOVIE_TITLE_ZH__HK\" TEXT," + // 3: movieTitle_zh_HK
                "\"MOVIE_TITLE_EN\" TEXT," + // 4: movieTitle_en
                "\"MOVIE_POSTER\" TEXT," + // 5: moviePoster
                "\"PROGRAM_GUID\" TEXT," + // 6: programGuid
                "\"EXPIRY_DATE\" TEXT," + // 7: expiryDate
                "\"RESOLUTION_ID\" TEXT," + // 8: resolutionId
                "\"LANGUAGE\" TEXT," + // 9: language
                "\"START_POSITION\" TEXT," + // 10: startPosition
                "\"END_POSITION\" TEXT," + // 11: endPosition
                "\"DRAMA_ID\" TEXT," + // 12: dramaId
                "\"SEASON_ID\" TEXT," + // 13: seasonId
                "\"SEASON_NUMBER\" TEXT," + // 14: seasonNumber
                "\"SEASON\" TEXT," + // 15: season
                "\"EPISODE\" TEXT," + // 16: episode
                "\"DRAMA_TITLE_ZH__HK\" TEXT," + // 17: dramaTitle_zh_HK
                "\"DRAMA_TITLE_EN\" TEXT," + // 18: dramaTitle_en
                "\"DRAMA_POSTER\" TEXT," + // 19: dramaPoster
                "\"DOWNLOAD_URL\" TEXT," + // 20: downloadUrl
                "\"DOWNLOAD_ROOT_PATH\" TEXT," + // 21: downloadRootPath
                "\"DOWNLOAD_FILE_NAME\" TEXT," + // 22: downloadFileName
                "\"DOWNLOAD_PATH\" TEXT," + // 23: downloadPath
                "\"DOWNLOAD_STATUS\" TEXT," + // 24: downloadStatus
                "\"PROGRESS\" TEXT);"); // 25: progress
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite report an error;
        // with true, that case is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_ITEM_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadItemInfo entity) {
        // Resets every parameter to NULL first. A field skipped below because it is null therefore
        // ends up NULL, not holding a value bound by an earlier use of the same statement.
        stmt.clearBindings();
 
        // SQLite parameter indexes are 1-based, so each field binds at its Property ordinal plus
        // one: id at 1, memberId at 2, progress at 26.
        Long id = entity.getId();
        // A null id is left unbound, which means NULL, so SQLite assigns a row id on insert;
        // updateKeyAfterInsert then copies that id into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // memberId is bound without the null check every other field gets, so callers must set it
        // before insert or update, matching the NOT NULL constraint on MEMBER_ID.
        stmt.bindString(2, entity.getMemberId());
 
        // Each optional field follows this pattern: it is bound only when non-null, otherwise the
        // NULL left by clearBindings stays.
        String movieId = entity.getMovieId();
        if (movieId != null) {
            stmt.bindString(3, movieId);
        }
 
        String movieTitle_zh_HK = entity.getMovieTitle_zh_HK();
        if (movieTitle_zh_HK != null) {
            stmt.bindString(4, movieTitle_zh_HK);
        }
 
        String movieTitle_en = entity.getMovieTitle_en();
        if (movieTitle_en != null) {
            stmt.bindString(5, movieTitle_en);
        }
 
        String moviePoster = entity.getMoviePoster();
        if (moviePoster != null) {
            stmt.bindString(6, moviePoster);
        }
 
        String programGuid = entity.getProgramGuid();
        if (programGuid != null) {
            stmt.bindString(7, programGuid);
        }
 
        String expiryDate = entity.getExpiryDate();
        if (expiryDate != null) {
            stmt.bindString(8, expiryDate);
        }
 
        String resolutionId = entity.getResolutionId();
        if (resolutionId != null) {
            stmt.bindString(9, resolutionId);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(10, language);
        }
 
        String startPosition = entity.getStartPosition();
        if (startPosition != null) {
            stmt.bindString(11, startPosition);
        }
 
        String endPosition = entity.getEndPosition();
        if (endPosition != null) {
            stmt.bindString(12, endPosition);
        }
 
        String dramaId = entity.getDramaId();
        if (dramaId != null) {
            stmt.bindString(13, dramaId);
        }
 
        String seasonId = entity.getSeasonId();
        if (seasonId != null) {
            stmt.bindString(14, seasonId);
        }
 
        String seasonNumber = entity.getSeasonNumber();
        if (seasonNumber != null) {
            stmt.bindString(15, seasonNumber);
        }
 
        String season = entity.getSeason();
        if (season != null) {
            stmt.bindString(16, season);
        }
 
        String episode = entity.getEpisode();
        if (episode != null) {
            stmt.bindString(17, episode);
        }
 
        String dramaTitle_zh_HK = entity.getDramaTitle_zh_HK();
        if (dramaTitle_zh_HK != null) {
            stmt.bindString(18, dramaTitle_zh_HK);
        }
 
        String dramaTitle_en = entity.getDramaTitle_en();
        if (dramaTitle_en != null) {
            stmt.bindString(19, dramaTitle_en);
        }
 
        String dramaPoster = entity.getDramaPoster();
        if (dramaPoster != null) {
            stmt.bindString(20, dramaPoster);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(21, downloadUrl);
        }
 
        String downloadRootPath = entity.getDownloadRootPath();
        if (downloadRootPath != null) {
            stmt.bindString(22, downloadRootPath);
        }
 
        String downloadFileName = entity.getDownloadFileName();
        if (downloadFileName != null) {
            stmt.bindString(23, downloadFileName);
        }
 
        String downloadPath = entity.getDownloadPath();
        if (downloadPath != null) {
            stmt.bindString(24, downloadPath);
        }
 
        String downloadStatus = entity.getDownloadStatus();
        if (downloadStatus != null) {
            stmt.bindString(25, downloadStatus);
        }
 
        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(26, progress);
        }
    }

    /**
     * Performs the same binding as the DatabaseStatement overload, but for a plain Android
     * SQLiteStatement. Both overloads must keep identical indexes and null handling, or rows
     * written through one path would differ from rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadItemInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // As in the other overload, memberId is bound with no null guard.
        stmt.bindString(2, entity.getMemberId());
 
        String movieId = entity.getMovieId();
        if (movieId != null) {
            stmt.bindString(3, movieId);
        }
 
        String movieTitle_zh_HK = entity.getMovieTitle_zh_HK();
        if (movieTitle_zh_HK != null) {
            stmt.bindString(4, movieTitle_zh_HK);
        }
 
        String movieTitle_en = entity.getMovieTitle_en();
        if (movieTitle_en != null) {
            stmt.bindString(5, movieTitle_en);
        }
 
        String moviePoster = entity.getMoviePoster();
        if (moviePoster != null) {
            stmt.bindString(6, moviePoster);
        }
 
        String programGuid = entity.getProgramGuid();
        if (programGuid != null) {
            stmt.bindString(7, programGuid);
        }
 
        String expiryDate = entity.getExpiryDate();
        if (expiryDate != null) {
            stmt.bindString(8, expiryDate);
        }
 
        String resolutionId = entity.getResolutionId();
        if (resolutionId != null) {
            stmt.bindString(9, resolutionId);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(10, language);
        }
 
        String startPosition = entity.getStartPosition();
        if (startPosition != null) {
            stmt.bindString(11, startPosition);
        }
 
        String endPosition = entity.getEndPosition();
        if (endPosition != null) {
            stmt.bindString(12, endPosition);
        }
 
        String dramaId = entity.getDramaId();
        if (dramaId != null) {
            stmt.bindString(13, dramaId);
        }
 
        String seasonId = entity.getSeasonId();
        if (seasonId != null) {
            stmt.bindString(14, seasonId);
        }
 
        String seasonNumber = entity.getSeasonNumber();
        if (seasonNumber != null) {
            stmt.bindString(15, seasonNumber);
        }
 
        String season = entity.getSeason();
        if (season != null) {
            stmt.bindString(16, season);
        }
 
        String episode = entity.getEpisode();
        if (episode != null) {
            stmt.bindString(17, episode);
        }
 
        String dramaTitle_zh_HK = entity.getDramaTitle_zh_HK();
        if (dramaTitle_zh_HK != null) {
            stmt.bindString(18, dramaTitle_zh_HK);
        }
 
        String dramaTitle_en = entity.getDramaTitle_en();
        if (dramaTitle_en != null) {
            stmt.bindString(19, dramaTitle_en);
        }
 
        String dramaPoster = entity.getDramaPoster();
        if (dramaPoster != null) {
            stmt.bindString(20, dramaPoster);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(21, downloadUrl);
        }
 
        String downloadRootPath = entity.getDownloadRootPath();
        if (downloadRootPath != null) {
            stmt.bindString(22, downloadRootPath);
        }
 
        String downloadFileName = entity.getDownloadFileName();
        if (downloadFileName != null) {
            stmt.bindString(23, downloadFileName);
        }
 
        String downloadPath = entity.getDownloadPath();
        if (downloadPath != null) {
            stmt.bindString(24, downloadPath);
        }
 
        String downloadStatus = entity.getDownloadStatus();
        if (downloadStatus != null) {
            stmt.bindString(25, downloadStatus);
        }
 
        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(26, progress);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key, from the first column of the entity's block in the row. A
        // NULL _id gives a null key, which is what hasKey and getKey treat as "not yet inserted".
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DownloadItemInfo readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same code can read
        // rows where other columns come first. For example, with offset 3, id comes from column 3
        // and progress from column 28. The arguments follow the constructor's parameter order,
        // which here matches the Property order.
        DownloadItemInfo entity = new DownloadItemInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // memberId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // movieId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // movieTitle_zh_HK
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // movieTitle_en
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // moviePoster
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // programGuid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // expiryDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // resolutionId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // language
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // startPosition
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // endPosition
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // dramaId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // seasonId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // seasonNumber
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // season
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // episode
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // dramaTitle_zh_HK
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // dramaTitle_en
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // dramaPoster
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // downloadUrl
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // downloadRootPath
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // downloadFileName
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // downloadPath
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // downloadStatus
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // progress
        );
        // The new instance carries every column's value, including nulls for NULL columns, and no
        // further setup is done here.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DownloadItemInfo entity, int offset) {
        // Refills an existing instance instead of constructing one, using the same offsets and
        // null handling as the other readEntity. Every field is overwritten, so a column that
        // reads NULL clears the entity's previous value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // memberId is read with no isNull check, relying on MEMBER_ID being NOT NULL.
        entity.setMemberId(cursor.getString(offset + 1));
        entity.setMovieId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMovieTitle_zh_HK(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMovieTitle_en(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMoviePoster(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProgramGuid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExpiryDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setResolutionId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLanguage(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStartPosition(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEndPosition(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDramaId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSeasonId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSeasonNumber(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSeason(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setEpisode(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDramaTitle_zh_HK(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setDramaTitle_en(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setDramaPoster(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDownloadUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setDownloadRootPath(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setDownloadFileName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setDownloadPath(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setDownloadStatus(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setProgress(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DownloadItemInfo entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so after the insert hasKey is
        // true and getKey returns it. For example, inserting with a null id when the highest
        // existing _id is 41 normally yields 42, and that value is both stored and returned.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DownloadItemInfo entity) {
        // Null-safe: a null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadItemInfo entity) {
        // Unlike getKey, this calls a method on the entity, so the argument must be non-null. An
        // entity whose id was never set, and was not yet filled in by an insert, reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the greenDAO base class that instances of this entity may be
        // changed in place, for example by having their id set through updateKeyAfterInsert.
        return true;
    }
    
}
