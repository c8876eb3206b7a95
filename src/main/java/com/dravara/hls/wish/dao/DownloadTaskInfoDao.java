/*
 * Maps DownloadTaskInfo to DOWNLOAD_TASK_INFO for greenDAO's AbstractDao. createTable defines the
 * six columns. The two bindValues methods copy an entity into statement parameters 1–6 in column
 * order. readKey and readEntity rebuild from cursor columns starting at an offset, and
 * updateKeyAfterInsert copies the new row id back into the entity. Property ordinals, bind indexes
 * and cursor offsets all follow the same column order and must change together.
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
 * DAO for table "DOWNLOAD_TASK_INFO".
 */
public class DownloadTaskInfoDao extends AbstractDao<DownloadTaskInfo, Long> {

    public static final String TABLENAME = "DOWNLOAD_TASK_INFO";

    /**
     * Properties of entity DownloadTaskInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position. A bind index is ordinal + 1, and a cursor column
         * is offset + ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MemberId = new Property(1, String.class, "memberId", false, "MEMBER_ID");
        public final static Property ProgramId = new Property(2, String.class, "programId", false, "PROGRAM_ID");
        public final static Property DownloadUrl = new Property(3, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property FileName = new Property(4, String.class, "fileName", false, "FILE_NAME");
        public final static Property Status = new Property(5, String.class, "status", false, "STATUS");
    }

    public DownloadTaskInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table
        // changes nothing. With false, the statement fails if the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_TASK_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MEMBER_ID\" TEXT NOT NULL ," + // 1: memberId
                "\"PROGRAM_ID\" TEXT," + // 2: programId
                "\"DOWNLOAD_URL\" TEXT," + // 3: downloadUrl
                "\"FILE_NAME\" TEXT," + // 4: fileName
                "\"STATUS\" TEXT);"); // 5: status
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadTaskInfo entity) {
        // Null fields are skipped rather than bound. Clearing first makes each skipped parameter
        // NULL, instead of leaving the previous entity's value on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // memberId is bound with no null check, so it must be set before saving. This matches the
        // column's NOT NULL constraint.
        stmt.bindString(2, entity.getMemberId());
 
        String programId = entity.getProgramId();
        if (programId != null) {
            stmt.bindString(3, programId);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(4, downloadUrl);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(5, fileName);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(6, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadTaskInfo entity) {
        // Same binding as above, but against a raw SQLiteStatement. Keep both methods in step when
        // columns change.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getMemberId());
 
        String programId = entity.getProgramId();
        if (programId != null) {
            stmt.bindString(3, programId);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(4, downloadUrl);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(5, fileName);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(6, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start anywhere in a wider cursor. For example,
        // with offset 6 the id is column 6 and memberId is column 7.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DownloadTaskInfo readEntity(Cursor cursor, int offset) {
        DownloadTaskInfo entity = new DownloadTaskInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // memberId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // programId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // downloadUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DownloadTaskInfo entity, int offset) {
        // Refills an existing object in place, in the same column order as the constructing form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMemberId(cursor.getString(offset + 1));
        entity.setProgramId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDownloadUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DownloadTaskInfo entity, long rowId) {
        // Once the row id is stored, hasKey reports true, so later updates and deletes address
        // this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DownloadTaskInfo entity) {
        // getKey tolerates a null entity; hasKey below dereferences its argument.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadTaskInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
