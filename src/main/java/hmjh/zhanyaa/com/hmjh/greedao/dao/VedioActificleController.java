/*
 * Static helper for the per-user video upload records in the VedioArtificle table, found either by
 * row id or by their KeySTS string. All methods share one DAO taken from the application's session
 * when the class is first used. Most updates load one row with unique(), change fields and call
 * save(), which updates a row whose entity has an id and inserts otherwise. Status is a plain
 * number here: changeStatusStop turns 2 into 3, findAllUpload leaves out 3 and 4, and
 * deleteAllFinished removes 4.
 */
package hmjh.zhanyaa.com.hmjh.greedao.dao;

import hmjh.zhanyaa.com.hmjh.HMJHApplication;
import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle;

import java.util.List;

public class VedioActificleController {

    private static VedioArtificleDao mDao;


    static {
        // Runs once at class load, so HMJHApplication's instance and its DaoSession must already
        // exist before the first call to any method here.
        mDao = HMJHApplication.Companion.getInstance().getDaoSession().getVedioArtificleDao();
    }

    /* 插入视频 */
    public static void insertVedio(VedioArtificle vedioArtificle) {
        mDao.save(vedioArtificle);
    }

    /**
     * 发布视频
     */
    public static void pulishVedio(VedioArtificle vedioArtificle) {
        // With contentId 0 no lookup happens, and save decides between insert and update from the
        // entity's own id alone.
        if(vedioArtificle.getContentId()!=0){
            VedioArtificle oldVedio = mDao.queryBuilder().where(VedioArtificleDao.Properties.ContentId.eq(vedioArtificle.getContentId())).unique();

            if (oldVedio != null) {
                // Taking the stored id turns the save into an update, so publishing the same
                // contentId again keeps one row: a stored row with id 7 and contentId 42 is
                // overwritten by a new entity with contentId 42.
                vedioArtificle.setId(oldVedio.getId());
            }
        }
        mDao.save(vedioArtificle);
    }

    //根据key更改视频状态
    public static void updateVedio(String key_sts, int status) {
        // unique() throws if more than one row matches, so these key lookups need KeySTS to match
        // at most one row.
        VedioArtificle vedioArtificle =
                mDao.queryBuilder().where(VedioArtificleDao.Properties.KeySTS.eq(key_sts)).unique();
        if (vedioArtificle != null) {
            vedioArtificle.setStatus(status);
            mDao.save(vedioArtificle);
        }
    }

    //根据id更改视频状态
    public static void updateVedio(long id, int status) {
        VedioArtificle vedioArtificle =
                mDao.queryBuilder().where(VedioArtificleDao.Properties.Id.eq(id)).unique();
        if (vedioArtificle != null) {
            vedioArtificle.setStatus(status);
            mDao.save(vedioArtificle);
        }
    }

    //根据key更改视频状态
    public static void updateVedioStatusWhere(String key_sts, int statusWhere) {
        VedioArtificle vedioArtificle =
                mDao.queryBuilder().where(VedioArtificleDao.Properties.KeySTS.eq(key_sts)).unique();
        if (vedioArtificle != null) {
            // The stored status is always set to 100 here, whatever statusWhere is.
            vedioArtificle.setStatus(100);
            vedioArtificle.setStatus_where(statusWhere);
            mDao.save(vedioArtificle);
        }
    }

    //根据key更改视频上传进度
    public static void updateVedioProcess(String key_sts, long process) {
        // Only a row at status 2 gets the progress; a row with this key at any other status is
        // left as it is.
        VedioArtificle vedioArtificle =
                mDao.queryBuilder().where(VedioArtificleDao.Properties.KeySTS.eq(key_sts))
                        .where(VedioArtificleDao.Properties.Status.eq(2))
                        .unique();
        if (vedioArtificle != null) {
            vedioArtificle.setProsess(process);
            mDao.save(vedioArtificle);
        }
    }

    //进入app，将初始状态为2，上一次未上传完成的改为3
    public static void changeStatusStop(String userId) {
        List<VedioArtificle> vedioArtificles = mDao.queryBuilder()
                .where(VedioArtificleDao.Properties.UserId.eq(userId))
                .where(VedioArtificleDao.Properties.Status.eq(2))
                .list();
        // With no matching rows the loop does nothing; otherwise all changed rows are written back
        // in one transaction.
        if (vedioArtificles != null) {
            for (int i = 0; i < vedioArtificles.size(); i++) {
                vedioArtificles.get(i).setStatus(3);
            }
            mDao.insertOrReplaceInTx(vedioArtificles);
        }
    }

    //更新视频封面
    public static VedioArtificle updateVedioImg(String key_sts, String img) {
        VedioArtificle vedioArtificle =
                mDao.queryBuilder().where(VedioArtificleDao.Properties.KeySTS.eq(key_sts)).unique();
        if (vedioArtificle != null) {
            vedioArtificle.setCover(img);
            mDao.save(vedioArtificle);
        }
        // Returns the changed row, or null when no row has this key, so callers must check for
        // null.
        return vedioArtificle;
    }

    //更新视频key，fileId
    public static VedioArtificle updateVedioKey(long id, String fileId, String key_sts) {
        VedioArtificle vedioArtificle =
                mDao.queryBuilder().where(VedioArtificleDao.Properties.Id.eq(id)).unique();
        if (vedioArtificle != null) {
            vedioArtificle.setVedioUrl(fileId);
            // An existing KeySTS is kept and the passed key fills it only when null or empty,
            // while the file id always replaces VedioUrl.
            if (vedioArtificle.getKeySTS() == null || vedioArtificle.getKeySTS().isEmpty()) {
                vedioArtificle.setKeySTS(key_sts);
            }
            mDao.save(vedioArtificle);
        }
        return vedioArtificle;
    }

    //获取视频信息
    public static VedioArtificle getVedio(String key_sts) {
        VedioArtificle vedioArtificle =
                mDao.queryBuilder().where(VedioArtificleDao.Properties.KeySTS.eq(key_sts)).unique();
        return vedioArtificle;
    }

    //根据key更改视频状态和上传进度
    public static void updateVedio(String key_sts, int status, int status_where) {
        VedioArtificle vedioArtificle =
                mDao.queryBuilder().where(VedioArtificleDao.Properties.KeySTS.eq(key_sts)).unique();
        if (vedioArtificle != null) {
            vedioArtificle.setStatus(status);
            // The status_where argument is stored in the progress field, not in status_where.
            vedioArtificle.setProsess(status_where);
            mDao.save(vedioArtificle);
        }
    }


    /**
     * 根据不同状态查询不同数据
     */
    public static List<VedioArtificle> findArticleByUser(String userName, int status) {
        // The userName argument is matched against the UserId column, and rows come back newest
        // SaveTime first.
        return mDao
                .queryBuilder()
                .where(VedioArtificleDao.Properties.Status.eq(status))
                .where(VedioArtificleDao.Properties.UserId.eq(userName))
                .orderDesc(VedioArtificleDao.Properties.SaveTime)
                .list();
    }

    /* 查询该用户的全部视频信息 */
    public static List<VedioArtificle> findAllUnfinish(String userName) {
        return mDao
                .queryBuilder().where(VedioArtificleDao.Properties.UserId.eq(userName))
                .orderDesc(VedioArtificleDao.Properties.SaveTime)
                .list();
    }

    /* 查询状态不为3和4的视频信息 */
    public static List<VedioArtificle> findAllUpload(String userName) {
        return mDao
                .queryBuilder().where(VedioArtificleDao.Properties.Status.notEq(3))
                .where(VedioArtificleDao.Properties.Status.notEq(4))
                .where(VedioArtificleDao.Properties.UserId.eq(userName))
                .orderDesc(VedioArtificleDao.Properties.SaveTime)
                .list();
    }

    /**
     * 查询不同的状态的个数
     */
    public static long findCount(String userId, int status) {
        // count() runs a count query, so no entities are loaded for it.
        return mDao.queryBuilder()
                .where(VedioArtificleDao.Properties.UserId.eq(userId))
                .where(VedioArtificleDao.Properties.Status.eq(status)).count();
    }

    /**
     * 查询全部的视频条数
     */
    public static long findCountAll(String userId) {
        return mDao.queryBuilder().where(VedioArtificleDao.Properties.UserId.eq(userId)).count();
    }

    //根据key删除
    public static void deleteItem(String key_sts) {
        VedioArtificle vedioArtificle =
                mDao.queryBuilder().where(VedioArtificleDao.Properties.KeySTS.eq(key_sts)).unique();
        if (vedioArtificle != null) {
            mDao.delete(vedioArtificle);
        }
    }

    public static void deleteItem(Long id) {
        VedioArtificle vedioArtificle =
                mDao.queryBuilder().where(VedioArtificleDao.Properties.Id.eq(id)).unique();
        if (vedioArtificle != null) {
            mDao.delete(vedioArtificle);
        }
    }

    public static void deleteList(List<VedioArtificle> vedioArtificles) {
        mDao.deleteInTx(vedioArtificles);
    }

    //一键删除已完成的视频
    public static void deleteAllFinished(String userName) {
        List<VedioArtificle> vedioArtificles =
                mDao.queryBuilder()
                        .where(VedioArtificleDao.Properties.Status.eq(4))
                        .where(VedioArtificleDao.Properties.UserId.eq(userName))
                        .list();
        // Deletes every matching row in one transaction; an empty result deletes nothing.
        mDao.deleteInTx(vedioArtificles);
    }

}
