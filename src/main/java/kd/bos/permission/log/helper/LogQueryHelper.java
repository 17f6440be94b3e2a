/*
 * Finds permission-change log ids whose records match search keywords by prefix, reading from the
 * log database route. Two query methods each run one LIKE query and collect the fperm_logid column
 * into a set. The first matches the affected user's name or user name in t_perm_log_user. The
 * second matches fentity_name in a table the caller names. getLogIdSet fans each keyword out as
 * sixteen tasks on a shared pool, one for affected users and fifteen for change-form tables, then
 * waits on each and merges the results. Every method logs a failure and returns an empty set
 * rather than throwing.
 */
package kd.bos.permission.log.helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.log.callable.GetLogIdByAffectUserCallable;
import kd.bos.permission.log.callable.GetLogIdByPermChangeFormCallable;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.sdk.annotation.SdkInternal;

/**
 * 搜索辅助类
 */
@SdkInternal
public class LogQueryHelper {
    private static Log log = LogFactory.getLog(LogQueryHelper.class);

    /**
     * Created with a fixed size of one and held statically, so every call to getLogIdSet submits
     * its tasks to this same pool.
     */
    private static ThreadPool pool = ThreadPools.newFixedThreadPool("Permission_LogQueryHelper_Pool", 1);

    /**
     * 根据影响用户搜索权限日志id set集合
     */
    public static Set<Long> getLogIdSetByAffectUser(final String kw) {
        try {
            StringBuilder sb = new StringBuilder("select fperm_logid from ");
            sb.append("t_perm_log_user");
            sb.append(" where fname like ? or fuser_name like ?");

            // Both placeholders get the same prefix pattern. kw "zhang" becomes "zhang%", which
            // matches "zhangsan" in either column but not "lizhang". A null kw becomes "null%"
            // through string concatenation.
            Object[] params = {kw + "%", kw + "%"};

            return DB.query(DBRoute.log, sb.toString(), params, new ResultSetHandler<Set<Long>>() {
                @Override
                public Set<Long> handle(ResultSet rs) throws SQLException {
                    // Collecting into a set means a log that matches in both columns, or through
                    // several user rows, yields its id only once.
                    Set<Long> set = new HashSet<>(8);
                    while (rs.next()) {
                        set.add(rs.getLong("fperm_logid"));
                    }

                    return set;
                }
            });
        } catch (Exception e) {
            // Any failure, including a failed query, is logged with the keyword and becomes an
            // empty set. Callers therefore see the same result for an error as for no matches.
            log.warn("LogAffectUserHelper.getLogIdSetByAffectUser error, kw:{}", kw, e);
            return new HashSet<>(1);

        }
    }

    /**
     * 根据变更表单搜索权限日志id set 集合
     */
    public static Set<Long> getLogIdSetByForm(final String kw, final String tableName) {
        try {
            StringBuilder sb = new StringBuilder("select fperm_logid from ");
            // The table name goes into the SQL text while kw is bound as a parameter. The chosen
            // table must have fperm_logid and fentity_name columns.
            sb.append(tableName);
            sb.append(" where fentity_name like ?");

            // Prefix match only: kw "user" becomes "user%".
            Object[] params = {kw + "%"};

            return DB.query(DBRoute.log, sb.toString(), params, new ResultSetHandler<Set<Long>>() {
                @Override
                public Set<Long> handle(ResultSet rs) throws SQLException {
                    Set<Long> set = new HashSet<>(8);
                    while (rs.next()) {
                        set.add(rs.getLong("fperm_logid"));
                    }

                    return set;
                }
            });
        } catch (Exception e) {
            log.warn("LogAffectUserHelper.getLogIdSetByForm error, kw:{}", kw, e);
            return new HashSet<>(1);

        }
    }

    /**
     * 搜索词对应得权限日志id集合
     */
    public static Set<Long> getLogIdSet(List<String> searchkwList) {
        try {
            // A null or empty list returns an empty set before any task is submitted.
            if (CollectionUtils.isEmpty(searchkwList)) {
                log.debug("LogAffectUserHelper.getLogIdSet searchkwList is empty, searchkwList:{}", searchkwList);
                return new HashSet<>(1);
            }

            // One set is shared across all keywords and tables, so the result is the union of
            // every match, with repeated ids collapsed.
            Set<Long> set = new HashSet<>(8);

            // All sixteen tasks for a keyword are submitted before any result is awaited. The next
            // keyword starts only after every get below has returned, so no more than sixteen
            // tasks are pending from one call.
            for (String kw : searchkwList) {
                // 影响用户
                Future<Set<Long>> logIdsSetByAffectUser = pool.submit(new GetLogIdByAffectUserCallable(kw));

                // 变更表单：功能权限
                Future<Set<Long>> funcPerm = pool.submit(new GetLogIdByPermChangeFormCallable(kw, "t_perm_log_diff_funcperm"));

                // 变更表单：字段权限
                Future<Set<Long>> fieldPerm = pool.submit(new GetLogIdByPermChangeFormCallable(kw, "t_perm_log_diff_fieldperm"));

                // 变更表单：记录规则
                Future<Set<Long>> newDr = pool.submit(new GetLogIdByPermChangeFormCallable(kw, "t_perm_log_diff_newdr"));

                // 变更表单：记录规则过滤条件
                Future<Set<Long>> newDrProp = pool.submit(new GetLogIdByPermChangeFormCallable(kw, "t_perm_log_diff_newdrprop"));

                // 变更表单：业务对象
                Future<Set<Long>> bcPerm = pool.submit(new GetLogIdByPermChangeFormCallable(kw, "t_perm_log_diff_bcperm"));

                // 变更表单：禁用功能权限
                Future<Set<Long>> disPerm = pool.submit(new GetLogIdByPermChangeFormCallable(kw, "t_perm_log_diff_disperm"));

                // 变更表单：维度-功能权限
                Future<Set<Long>> dimFunc = pool.submit(new GetLogIdByPermChangeFormCallable(kw, "t_perm_log_diff_dimfunc"));

                // 变更表单：维度-字段权限
                Future<Set<Long>> dimField = pool.submit(new GetLogIdByPermChangeFormCallable(kw, "t_perm_log_diff_dimfield"));

                // 变更表单：维度-记录规则
                Future<Set<Long>> dimNewDr = pool.submit(new GetLogIdByPermChangeFormCallable(kw, "t_perm_log_diff_dimnewdr"));

                // 变更表单：维度-记录规则过滤条件
                Future<Set<Long>> dimNewDrProp = pool.submit(new GetLogIdByPermChangeFormCallable(kw, "t_perm_log_diff_dimnewdrp"));

                // 变更表单：维度-禁止的功能权限
                Future<Set<Long>> dimDis = pool.submit(new GetLogIdByPermChangeFormCallable(kw, "t_perm_log_diff_dimdis"));

                // 变更表单：功能权限方案-基础数据
                Future<Set<Long>> fpsd = pool.submit(new GetLogIdByPermChangeFormCallable(kw, "t_perm_log_diff_fpsd"));

                // 变更表单：功能权限方案-分配方案
                Future<Set<Long>> fps = pool.submit(new GetLogIdByPermChangeFormCallable(kw, "t_perm_log_diff_fps"));

                //维度-功能权限方案-分配方案
                Future<Set<Long>> dimfps = pool.submit(new GetLogIdByPermChangeFormCallable(kw, "t_perm_log_diff_dimfps"));


                // Each get blocks until its task finishes. If any task threw, or the thread is
                // interrupted, get throws. The catch below then discards the ids already merged
                // for earlier keywords and returns an empty set.
                set.addAll(logIdsSetByAffectUser.get());
                set.addAll(funcPerm.get());
                set.addAll(fieldPerm.get());
                set.addAll(newDr.get());
                set.addAll(newDrProp.get());
                set.addAll(bcPerm.get());
                set.addAll(disPerm.get());

                set.addAll(dimFunc.get());
                set.addAll(dimField.get());
                set.addAll(dimNewDr.get());
                set.addAll(dimNewDrProp.get());
                set.addAll(dimDis.get());
                set.addAll(fpsd.get());
                set.addAll(fps.get());
                set.addAll(dimfps.get());


            }
            return set;
        } catch (Exception e) {
            log.warn("LogAffectUserHelper.getLogIdSet error, searchkwList:{}", searchkwList, e);
            return new HashSet<>(1);
        }
    }

}
