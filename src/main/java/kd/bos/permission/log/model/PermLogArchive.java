/*
 * An archived permission-log row: the inherited id, business type and operation time, plus the
 * time the row was archived.
 */
package kd.bos.permission.log.model;

import java.util.Date;

/**
 * 权限日志归档：归档清理时只用到的字段
 */
public class PermLogArchive extends PermLog {

    private static final long serialVersionUID = 1L;

    /**归档时间*/
    private Date filingTime;

    public Date getFilingTime() {
        return filingTime;
    }

    public void setFilingTime(Date filingTime) {
        this.filingTime = filingTime;
    }
}
