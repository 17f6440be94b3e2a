/*
 * Carries the three fields of a permission-log row that archiving reads: its id, business type and
 * operation time. All three are nullable wrappers with no defaults, and the archived-row model
 * extends this class.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 权限日志：归档时只用到的字段
 */
public class PermLog implements Serializable {

    private static final long serialVersionUID = 1L;

    /**日志id*/
    private Long permLogId;

    /**业务类型*/
    private String busiType;

    /**操作时间*/
    private Date operaTime;

    public Long getPermLogId() {
        return permLogId;
    }

    public void setPermLogId(Long permLogId) {
        this.permLogId = permLogId;
    }

    public String getBusiType() {
        return busiType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }

    public Date getOperaTime() {
        return operaTime;
    }

    public void setOperaTime(Date operaTime) {
        this.operaTime = operaTime;
    }
}
