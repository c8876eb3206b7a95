/*
 * Wraps one greenDAO session over the app's local database and exposes save, update, query and
 * delete calls for two tables: download items and download tasks. The singleton is built eagerly
 * when the class loads. It opens a writable database, encrypted or plain according to ENCRYPTED,
 * and takes both DAOs from one session that every method then shares. Each method catches any
 * exception and only prints it. Writes therefore fail silently, and queries return null on failure
 * but an empty list when nothing matches, so callers must check for both.
 */
package com.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravara.hls.wish.ApiUtil.QueueApplication;
import com.dravara.hls.wish.dao.DaoMaster;
import com.dravara.hls.wish.dao.DaoSession;
import com.dravara.hls.wish.dao.DownloadItemInfo;
import com.dravara.hls.wish.dao.DownloadItemInfoDao;
import com.dravara.hls.wish.dao.DownloadTaskInfo;
import com.dravara.hls.wish.dao.DownloadTaskInfoDao;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Greendao数据库帮助类
 */

public class DBHelper {
    private static final String TAG = DBHelper.class.getCanonicalName();
    /**
     * One session lives as long as the singleton. Both DAO fields are taken from it, so every read
     * and write in this class goes through the same opened database.
     */
    private DaoSession daoSession;

    private DownloadItemInfoDao downloadItemInfoDao;
    private DownloadTaskInfoDao downloadTaskInfoDao;
    /**
     * Only the constructor reads this, and the constructor runs during class initialisation.
     * Assigning the field from outside initialises the class first, so a later change neither
     * reopens nor renames the database.
     */
    public static boolean ENCRYPTED = true;

    /**
     * This is an eager instance. Its initialiser runs after ENCRYPTED's because static fields
     * initialise in declaration order; moving this line above ENCRYPTED would make the constructor
     * see false and open the plain database. The constructor also needs
     * QueueApplication.getInstance() to supply a context at that moment.
     */
    private static final DBHelper ourInstance = new DBHelper();

    public static DBHelper getInstance() {
        return ourInstance;
    }

    private DBHelper() {
        DbOpenHelper helper = new DbOpenHelper(
                QueueApplication.getInstance(), ENCRYPTED ? "hmv-db-encrypted" : "hmv.db");
        // The encrypted and plain branches use different file names. Switching modes therefore
        // opens a different database file rather than converting the existing one.
        Database db = ENCRYPTED ? helper.getEncryptedWritableDb("YOUR_DB_PASSWORD") : helper.getWritableDb();
        DaoMaster mDaoMaster = new DaoMaster(db);

        daoSession = mDaoMaster.newSession();
        downloadItemInfoDao = daoSession.getDownloadItemInfoDao();
        downloadTaskInfoDao = daoSession.getDownloadTaskInfoDao();
    }

    /**
     * This open helper adds no upgrade logic of its own. When the schema version changes, only the
     * parent's onUpgrade behaviour runs.
     */
    public static class DbOpenHelper extends DaoMaster.OpenHelper {

        public DbOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * ------------------------ DownloadItemInfoDB ------------------------
     */

    public void saveDownloadItemInfos(List<DownloadItemInfo> infoList) {
        // Writes the whole list in one transaction. greenDAO's save inserts rows that have no key
        // and updates rows that have one. An exception rolls the transaction back and is only
        // printed, so the caller gets no signal.
        try {
            downloadItemInfoDao.saveInTx(infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveDownloadItemInfo(DownloadItemInfo info) {
        // Single-row insert-or-update by key. A failure is printed and swallowed.
        try {
            downloadItemInfoDao.save(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDownloadItemInfo(DownloadItemInfo info) {
        // update needs the entity to already carry its key. Any failure is only printed.
        try {
            downloadItemInfoDao.update(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDownloadItemInfo(List<DownloadItemInfo> downloadItemInfoList) {
        // The list form runs all updates in one transaction.
        try {
            downloadItemInfoDao.updateInTx(downloadItemInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<DownloadItemInfo> getDownloadItemInfoList(String memberId) {
        // Returns all items of one member. It returns null if the query throws and an empty list
        // if no row matches, which is why DownloadHelper tests for null before size.
        try {
            QueryBuilder<DownloadItemInfo> qb = downloadItemInfoDao.queryBuilder();
            qb.where(DownloadItemInfoDao.Properties.MemberId.eq(memberId));
            return qb.build().list();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<DownloadItemInfo> getDownloadDramaList(String memberId, String dramaId,
                                                       String seasonId) {
        try {
            // Successive where calls are joined with AND, so a row must match member, drama and
            // season together.
            QueryBuilder<DownloadItemInfo> qb = downloadItemInfoDao.queryBuilder();
            qb.where(DownloadItemInfoDao.Properties.MemberId.eq(memberId));
            qb.where(DownloadItemInfoDao.Properties.DramaId.eq(dramaId));
            qb.where(DownloadItemInfoDao.Properties.SeasonId.eq(seasonId));
            return qb.build().list();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public List<DownloadItemInfo> getDownloadListByStatus(String memberId) {
        // Despite having no status parameter, this filters on status: member AND (DownloadStatus
        // "0" OR "2"), with whereOr building the bracketed OR. For example, rows with statuses
        // "0", "1" and "2" for the member give back the "0" and "2" rows.
        try {
            QueryBuilder<DownloadItemInfo> qb = downloadItemInfoDao.queryBuilder();
            qb.where(DownloadItemInfoDao.Properties.MemberId.eq(memberId));
            qb.whereOr(DownloadItemInfoDao.Properties.DownloadStatus.eq("0"),
                    DownloadItemInfoDao.Properties.DownloadStatus.eq("2"));
            return qb.build().list();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<DownloadItemInfo> getDownloadItemInfoList(String memberId, String programId,
                                                          String episodeIndex) {
        try {
            // programId is compared with the MovieId column and episodeIndex with ResolutionId,
            // and all three conditions must hold. DownloadHelper uses this lookup and reads only
            // the first row.
            QueryBuilder<DownloadItemInfo> qb = downloadItemInfoDao.queryBuilder();
            qb.where(DownloadItemInfoDao.Properties.MemberId.eq(memberId))
                    .where(DownloadItemInfoDao.Properties.MovieId.eq(programId))
                    .where(DownloadItemInfoDao.Properties.ResolutionId.eq(episodeIndex));
            return qb.build().list();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<DownloadItemInfo> getDownloadItemInfoList(String memberId, String movieId) {
        try {
            // Filters on member and MovieId only, so one movie can return several rows with
            // different ResolutionId values.
            QueryBuilder<DownloadItemInfo> qb = downloadItemInfoDao.queryBuilder();
            qb.where(DownloadItemInfoDao.Properties.MemberId.eq(memberId))
                    .where(DownloadItemInfoDao.Properties.MovieId.eq(movieId));
            return qb.build().list();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public List<DownloadItemInfo> getDownloadByStatus(String memberId, String status) {
        try {
            // Status is compared as text, so callers pass strings such as "0".
            QueryBuilder<DownloadItemInfo> qb = downloadItemInfoDao.queryBuilder();
            qb.where(DownloadItemInfoDao.Properties.MemberId.eq(memberId))
                    .where(DownloadItemInfoDao.Properties.DownloadStatus.eq(status));
            return qb.build().list();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<DownloadItemInfo> getDownloadItemInfoList() {
        // Returns every item row, whatever its member.
        try {
            return downloadItemInfoDao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void deleteDownloadItemInfoDB() {
        // Clears the item table for all members and leaves task rows as they are.
        try {
            downloadItemInfoDao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDownloadItemInfo(DownloadItemInfo downloadItemInfo) {
        // Deletes the row by the entity's key. Files on disk are not touched here.
        try {
            downloadItemInfoDao.delete(downloadItemInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * ------------------------ DownloadTaskInfoDB ------------------------
     */

    public void saveDownloadTaskInfos(List<DownloadTaskInfo> infoList) {
        // The task table follows the same transaction and silent-failure rules as the item saves.
        try {
            downloadTaskInfoDao.saveInTx(infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveDownloadTaskInfo(DownloadTaskInfo info) {
        try {
            downloadTaskInfoDao.save(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDownloadTaskInfo(DownloadTaskInfo info) {
        try {
            downloadTaskInfoDao.update(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDownloadTaskInfo(List<DownloadTaskInfo> downloadTaskInfoList) {
        try {
            downloadTaskInfoDao.updateInTx(downloadTaskInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<DownloadTaskInfo> getDownloadTaskInfoList(String memberId, String programId) {
        // Returns task rows for one member and program. DownloadHelper passes the current mobile
        // number as memberId and an item's MovieId as programId.
        try {
            QueryBuilder<DownloadTaskInfo> qb = downloadTaskInfoDao.queryBuilder();
            qb.where(DownloadTaskInfoDao.Properties.MemberId.eq(memberId))
                    .where(DownloadTaskInfoDao.Properties.ProgramId.eq(programId));
            return qb.build().list();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<DownloadTaskInfo> getDownloadTaskInfoList(String memberId, String programId,
                                                          String status) {
        try {
            // Adds an exact Status match on top of the member and program filter.
            QueryBuilder<DownloadTaskInfo> qb = downloadTaskInfoDao.queryBuilder();
            qb.where(DownloadTaskInfoDao.Properties.MemberId.eq(memberId))
                    .where(DownloadTaskInfoDao.Properties.ProgramId.eq(programId))
                    .where(DownloadTaskInfoDao.Properties.Status.eq(status));
            return qb.build().list();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void deleteDownloadTaskInfoDB() {
        // Clears the task table for all members.
        try {
            downloadTaskInfoDao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDownloadTaskInfo(DownloadTaskInfo downloadTaskInfo) {
        try {
            downloadTaskInfoDao.delete(downloadTaskInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDownloadTaskInfo(List<DownloadTaskInfo> downloadTaskInfoList) {
        // Deletes the given rows in one transaction. On an exception the transaction rolls back,
        // so none of them are removed.
        try {
            downloadTaskInfoDao.deleteInTx(downloadTaskInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
