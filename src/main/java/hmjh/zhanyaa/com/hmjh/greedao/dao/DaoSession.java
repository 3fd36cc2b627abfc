/*
 * Holds one session's video DAO: it copies the shared DAO config, gives the copy an identity scope
 * of the requested type, and registers the DAO so generic session calls for VedioArtificle reach
 * it.
 */
package hmjh.zhanyaa.com.hmjh.greedao.dao;

import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig vedioArtificleDaoConfig;

    private final VedioArtificleDao vedioArtificleDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's entity cache apart from other sessions built from the same
        // map.
        vedioArtificleDaoConfig = daoConfigMap.get(VedioArtificleDao.class).clone();
        vedioArtificleDaoConfig.initIdentityScope(type);

        vedioArtificleDao = new VedioArtificleDao(vedioArtificleDaoConfig, this);

        registerDao(VedioArtificle.class, vedioArtificleDao);
    }
    
    public void clear() {
        // Drops only the cached entity objects of this session; rows in the database stay.
        vedioArtificleDaoConfig.clearIdentityScope();
    }

    public VedioArtificleDao getVedioArtificleDao() {
        return vedioArtificleDao;
    }

}
