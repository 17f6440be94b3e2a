/*
 * Carries one business unit (id, number, name) as a log-comparison record built on DataChangeType.
 * equals and hashCode use busiUnitId only, so any comparison that relies on them cannot see a
 * change of number or name. The deprecated logCompare does no comparing at all.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.permission.model.perm.DataChangeType;

/**
 * 日志比较：业务单元
 * 
 *
 */
public class LogBusiUnit extends DataChangeType implements Serializable{
	
	private static final long serialVersionUID = -8808088624227733107L;
	
	/**业务单元Id*/
	private Long busiUnitId;
	
	/**业务单元编码*/
	private String busiUnitNumber;
	
	/**业务单元名称*/
	private String busiUnitName;

	
    public LogBusiUnit() {
    }

    public LogBusiUnit(Long busiUnitId, String busiUnitNumber, String busiUnitName){
        this.busiUnitId = busiUnitId;
        this.busiUnitNumber = busiUnitNumber;
        this.busiUnitName = busiUnitName;
    }

    
	
	/**
	 * 业务单元日志比较
	 * 
	 * @deprecated 已废弃
	 * @param preList 原始数据
	 * @param afterList caozuo后数据
	 * @return 空集合
	 */
	@Deprecated
	public static List<LogBusiUnit> logCompare(List<LogBusiUnit> preList, List<LogBusiUnit> afterList) {
    	// Always a new empty list, regardless of preList and afterList, which are never read, so
    	// null inputs are accepted too.
    	return new ArrayList<>(0);
	}
	

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LogBusiUnit that = (LogBusiUnit) o;
        // Only busiUnitId decides equality; two units whose ids are both null count as equal.
        return Objects.equals(busiUnitId, that.busiUnitId);
    }

    @Override
    public int hashCode() {
        // Built from the id alone, which keeps it consistent with equals.
        return Objects.hash(busiUnitId);
    }

	public Long getBusiUnitId() {
		return busiUnitId;
	}


	public void setBusiUnitId(Long busiUnitId) {
		this.busiUnitId = busiUnitId;
	}


	public String getBusiUnitNumber() {
		return busiUnitNumber;
	}


	public void setBusiUnitNumber(String busiUnitNumber) {
		this.busiUnitNumber = busiUnitNumber;
	}


	public String getBusiUnitName() {
		return busiUnitName;
	}


	public void setBusiUnitName(String busiUnitName) {
		this.busiUnitName = busiUnitName;
	}

}
