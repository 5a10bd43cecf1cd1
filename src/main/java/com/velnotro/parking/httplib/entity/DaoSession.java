/*
 * Gives one session its own TSUserDao. The constructor clones the TSUserDao configuration from
 * DaoMaster's map and gives it an identity scope of the requested type. This way sessions do not
 * share cached entities. clear() empties that session's cache.
 */
package com.velnotro.parking.httplib.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tSUserDaoConfig;
    private final TSUserDao tSUserDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Requires TSUserDao to be registered in the map; otherwise get returns null and the clone
        // call throws.
        tSUserDaoConfig = daoConfigMap.get(TSUserDao.class).clone();
        tSUserDaoConfig.initIdentityScope(type);

        tSUserDao = new TSUserDao(tSUserDaoConfig, this);

        registerDao(TSUser.class, tSUserDao);
    }
    
    /**
     * Only drops cached entity objects; rows in the database are untouched.
     */
    public void clear() {
        tSUserDaoConfig.clearIdentityScope();
    }

    public TSUserDao getTSUserDao() {
        return tSUserDao;
    }

}
