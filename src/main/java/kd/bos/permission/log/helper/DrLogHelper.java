/*
 * Produces a JSON snapshot of a data rule for a permission log entry. drEventImage reads the
 * rule's row from t_perm_datarule through getDrBaseInfo. For an after-image it also collects the
 * users linked to the rule, then serializes the resulting LogDrEvent with Jackson. A missing id
 * yields the JSON of an empty event, and any exception yields its message text instead of JSON.
 */
package kd.bos.permission.log.helper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.helper.DrHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.model.log.LogDrEvent;
import kd.bos.permission.model.perm.LogDrInfo;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

/**
 * 数据规则日志
 */
@SdkInternal
public class DrLogHelper {

    private static Log log = LogFactory.getLog(DrLogHelper.class);

    /**
     * paramEntityNum is passed through to getDrBaseInfo, where a non-empty value replaces the
     * entity number stored on the rule.
     */
    public static String drEventImage(Long dataRuleId, String langStr, boolean isAfterImage,String paramEntityNum) {
        LogDrEvent event = new LogDrEvent();
        try {
            // Both null and 0 count as no rule; the database is not touched.
            if (null == dataRuleId || 0 == dataRuleId) {
                log.debug("DrLogHelper.drEventImage dataRuleId is empty, dataRuleId:{}, langStr:{}", dataRuleId, langStr);
                return new ObjectMapper().writeValueAsString(event);
            }

            LogDrInfo baseInfo = getDrBaseInfo(dataRuleId, langStr,paramEntityNum);
            // Guards against the query helper handing back null; in that case the empty event is
            // serialized.
            if (null ==  baseInfo) {
                log.debug("DrLogHelper.drEventImage baseInfo is empty, dataRuleId:{}, langStr:{}", dataRuleId, langStr);
                return new ObjectMapper().writeValueAsString(event);
            }

            // The event's own list is filled in place and then set back, so a before-image keeps
            // whatever list a new LogDrEvent starts with.
            List<User> affectUserList = event.getAffectUserList();
            if (isAfterImage) {
                List<Long> userIdList = DrHelper.getUserIdList(dataRuleId);
                // Wrapping the ids in a HashSet removes duplicate user ids before the users are
                // looked up in langStr.
                affectUserList.addAll(UserHelper.getUserListBySet(new HashSet<Long>(userIdList), langStr));
            }

            event.setBaseInfo(baseInfo);
            event.setAffectUserList(affectUserList);

            return new ObjectMapper().writeValueAsString(event);
        } catch (Exception e) {
            log.warn("DrLogHelper.drEventImage error, dataRuleId:{}, langStr:{}", dataRuleId, langStr, e);
            // Callers receive the exception message rather than JSON, so the return value is not
            // always parseable.
            return e.getMessage();
        }
    }

    /**
     * Runs a parameterized select by fid on the basedata route. The handler always builds a
     * LogDrInfo: with no matching row its fields stay unset, and if several rows matched, each
     * pass overwrites the fields, so the last row wins.
     */
    public static LogDrInfo getDrBaseInfo(Long dataRuleId, String langStr,String paramEntityNum) {
        StringBuilder sql = new StringBuilder();
        sql.append("select fentitynum, fnumber, fname,frule, fenable");
        sql.append(" from t_perm_datarule");
        sql.append(" where fid = ?");
        Object[] queryParams = new Object[] { dataRuleId };
        return DB.query(DBRoute.basedata, sql.toString(), queryParams, new ResultSetHandler<LogDrInfo>() {
            public LogDrInfo handle(ResultSet resultSet) throws SQLException {
                LogDrInfo one = new LogDrInfo();
                while(resultSet.next()){
                    // A non-empty paramEntityNum takes precedence; only when it is null or "" is
                    // the stored fentitynum used.
                    String entityId = StringUtils.isEmpty(paramEntityNum)?resultSet.getString("fentitynum"):paramEntityNum;
                    one.setEntityId(entityId);
                    one.setDrNumber(resultSet.getString("fnumber"));
                    one.setDrName(resultSet.getString("fname"));
                    one.setRuleText(resultSet.getString("frule"));
                    one.setDrEnable(resultSet.getString("fenable"));
                }
                return one;
            }
        });
    }


}
