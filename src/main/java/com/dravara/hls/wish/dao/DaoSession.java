/*
 * Opens a greenDAO session with one DAO each for DownloadItemInfo and DownloadTaskInfo. Each DAO
 * is built from its own cloned config and registered under its entity class; clear() empties both
 * identity caches.
 */
package com.dravara.hls.wish.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig downloadItemInfoDaoConfig;
    private final DaoConfig downloadTaskInfoDaoConfig;

    private final DownloadItemInfoDao downloadItemInfoDao;
    private final DownloadTaskInfoDao downloadTaskInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity scope rather than changing the
        // shared entry in the map. If the map has no entry for this DAO class, clone() is called
        // on null and throws NullPointerException.
        downloadItemInfoDaoConfig = daoConfigMap.get(DownloadItemInfoDao.class).clone();
        downloadItemInfoDaoConfig.initIdentityScope(type);

        downloadTaskInfoDaoConfig = daoConfigMap.get(DownloadTaskInfoDao.class).clone();
        downloadTaskInfoDaoConfig.initIdentityScope(type);

        downloadItemInfoDao = new DownloadItemInfoDao(downloadItemInfoDaoConfig, this);
        downloadTaskInfoDao = new DownloadTaskInfoDao(downloadTaskInfoDaoConfig, this);

        // Registering each DAO under its entity class lets the base session's entity-typed calls
        // find the matching DAO.
        registerDao(DownloadItemInfo.class, downloadItemInfoDao);
        registerDao(DownloadTaskInfo.class, downloadTaskInfoDao);
    }

    /**
     * Empties both identity scopes, so later loads read rows again instead of returning objects
     * cached earlier.
     */
    public void clear() {
        downloadItemInfoDaoConfig.clearIdentityScope();
        downloadTaskInfoDaoConfig.clearIdentityScope();
    }

    public DownloadItemInfoDao getDownloadItemInfoDao() {
        return downloadItemInfoDao;
    }

    public DownloadTaskInfoDao getDownloadTaskInfoDao() {
        return downloadTaskInfoDao;
    }

}
