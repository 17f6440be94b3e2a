/*
 * Wraps the affected-user log search in a Callable so it can run as a separate task.
 */
package kd.bos.permission.log.callable;

import java.util.Set;
import java.util.concurrent.Callable;

import kd.bos.permission.log.helper.LogQueryHelper;

/**
 * 根据影响用户搜索权限日志id
 */
public class GetLogIdByAffectUserCallable implements Callable<Set<Long>> {

    /**搜索词*/
    private final String kw;

    public GetLogIdByAffectUserCallable(String kw) {
        this.kw = kw;
    }

    @Override
    public Set<Long> call() {
        // Passes the stored keyword straight to LogQueryHelper and returns its set of log ids.
        return LogQueryHelper.getLogIdSetByAffectUser(kw);
    }
}
