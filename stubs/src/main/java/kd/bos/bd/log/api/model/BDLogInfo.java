/*
 * Stand-in for the platform's batch of log rows of one log type: each map is one row, keyed by column name
 * without its "f" prefix.
 */
package kd.bos.bd.log.api.model;

import java.util.List;
import java.util.Map;

public class BDLogInfo {

    private String logType;
    private List<Map<String, Object>> data;
    private boolean genDiff;

    public BDLogInfo() {
    }

    public BDLogInfo(String logType, List<Map<String, Object>> data, boolean genDiff) {
        this.logType = logType;
        this.data = data;
        this.genDiff = genDiff;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public List<Map<String, Object>> getData() {
        return data;
    }

    public void setData(List<Map<String, Object>> data) {
        this.data = data;
    }

    public boolean isGenDiff() {
        return genDiff;
    }

    public void setGenDiff(boolean genDiff) {
        this.genDiff = genDiff;
    }
}
