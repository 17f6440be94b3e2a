/*
 * Stand-in for the platform's message that log rows of a log type are waiting.
 */
package kd.bos.bd.log.model;

public class ExtHandleMsg {

    private String logType;
    private Integer num;

    public ExtHandleMsg() {
    }

    public ExtHandleMsg(String logType, Integer num) {
        this.logType = logType;
        this.num = num;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }
}
