/*
 * Wraps the change-form log search in a Callable that carries both the keyword and the detail
 * table to search.
 */
package kd.bos.permission.log.callable;

import java.util.Set;
import java.util.concurrent.Callable;

import kd.bos.permission.log.helper.LogQueryHelper;

/**
 * 根据变更表单搜索权限日志id
 */
public class GetLogIdByPermChangeFormCallable implements Callable<Set<Long>> {

    /**搜索词*/
    private final String kw;

    /**变更明细表名*/
    private final String tableName;

    public GetLogIdByPermChangeFormCallable(String kw, String tableName) {
        this.kw = kw;
        this.tableName = tableName;
    }

    @Override
    public Set<Long> call() {
        // Both stored values go to LogQueryHelper unchanged, and its id set is returned as is.
        return LogQueryHelper.getLogIdSetByForm(kw, tableName);
    }
}
