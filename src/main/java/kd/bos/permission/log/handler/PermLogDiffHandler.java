/*
 * Sets the contract for handlers that turn a permission log's before and after images into diff
 * details. Implementations supply genLogDiff and saveLogDiff, and the default methods give them
 * shared steps. These steps store the users a change affects in t_perm_log_user, either from User
 * objects or from user ids looked up first, and call the permission-change extension plugin whose
 * identity matches a requested one.
 */
package kd.bos.permission.log.handler;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginCall;
import kd.bos.extplugin.PluginProxy;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.ext.IPermExt;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.model.PermResult;
import kd.bos.util.StringUtils;

public interface PermLogDiffHandler {

    /**
     * Interface fields are implicitly static and final, so the default methods below all share
     * this one logger.
     */
    Log log = LogFactory.getLog(PermLogDiffHandler.class);

    /**
     * 生成变化详情
     *
     * @param fid 日志id
     */
    void genLogDiff(Long fid, String preImage, String afterImage);

    /**
     * 保存变化详情
     *
     * @param fid 日志id
     */
    void saveLogDiff(Long fid, String diffContent);

    /**
     * 看是否需要删除子表记录
     */
    default void delChildTab(String fidStr) {
    }


    /**
     * 保存变更关联用户(根据用户ID集合保存对应关联用户列表）
     *
     * @param fid                日志id
     */
    default boolean saveInfluenceUserByUserId(Long fid, Set<Long> influenceUserIdSet) {
        try {
            // Users are looked up by id in the current request's language and then saved through
            // saveInfluenceUser; a lookup error is wrapped as a KDBizException with code 0.
            List<User> userList =
                UserHelper.getUserListBySet(influenceUserIdSet, RequestContext.get().getLang().name());
            return saveInfluenceUser(fid, userList);
        } catch (Exception e) {
            log.error("PermLogDiffHandler.saveInfluenceUser tx error,", e);
            throw new KDBizException(new ErrorCode("0", (e.getMessage())));
        }
    }

    /**
     * 保存变更关联用户
     *
     * @param fid      日志id
     */
    default boolean saveInfluenceUser(Long fid, List<User> userList) {
        try {
            // A null or empty list writes nothing and returns false.
            if (CollectionUtils.isEmpty(userList)) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append("t_perm_log_user");
            sb.append("(fid, fperm_logid, fuser_id, fname, fnumber, fuser_name, fphone, femail, fremark, fcreate_time)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?)");
            int size = userList.size();
            // One id is generated per user, with ids[i] belonging to userList.get(i); all rows of
            // one call share curTime.
            long[] ids = ID.genLongIds(size);
            List<Object[]> paramList = new ArrayList<>(size);
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                User one = userList.get(i);
                String fremark = StrUtil.nullAbleStr(one.getFremark());
                String ftruename = StrUtil.nullAbleStr(one.getFtruename());
                String fnumber = StrUtil.nullAbleStr(one.getFnumber());
                String fusername = StrUtil.nullAbleStr(one.getFusername());
                String fphone = StrUtil.nullAbleStr(one.getFphone());
                String femail = StrUtil.nullAbleStr(one.getFemail());
                obj = new Object[] {ids[i], fid, one.getFid(), ftruename, fnumber, fusername, fphone, femail, fremark,
                        curTime};
                paramList.add(obj);
            }
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
            return true;
        } catch (Exception e) {
            log.error("PermLogDiffHandler.saveInfluenceUser tx error,", e);
            throw new KDBizException(new ErrorCode("0", (e.getMessage())));
        }
    }

    /**
     * 变更后置处理
     */
    default PermResult permChangedExt(final String reqExtIdentity, final String contentJstr,final Long permLogId) {
        try {
            // An empty identity returns null, not PermResult.ok(), so callers must allow for a
            // null result.
            if (!StringUtils.isNotEmpty(reqExtIdentity)) {
                return null;
            }

            final PluginProxy<IPermExt> pluginProxy =
                PluginProxy.create(null, IPermExt.class, IPermExt.class.getName(), null);
            // The call returns a result only from a plugin whose getExtIdentity equals the
            // requested identity; every other plugin yields null.
            final PluginCall<IPermExt, PermResult> call = plugin -> {
                final IPermExt ext = plugin;
                if (ext != null) {
                    final String extIdentity = ext.getExtIdentity();
                    // 检测实现类
                    if (Objects.equals(extIdentity, reqExtIdentity)) {
                        return ext.permChanged(permLogId,contentJstr);
                    }
                }
                return null;
            };

            final List<PermResult> pluginResults = pluginProxy.callReplaceIfPresent(call);
            if (null == pluginResults || pluginResults.isEmpty()) {
                return PermResult.ok();
            }

            // Plugins that did not match leave null entries. Once these are removed, the first
            // remaining result is returned, or ok when none remain.
            pluginResults.removeIf(x -> null == x);
            if (null == pluginResults || pluginResults.isEmpty()) {
                return PermResult.ok();
            }
            return pluginResults.get(0);
        } catch (Exception e) {
            // Plugin failures are logged and not rethrown, so the caller gets PermResult.ok() as
            // if no extension had run.
            log.error("PermLogDiffHandler.permChangedExt error.", e);
        }
        return PermResult.ok();
    }

}
