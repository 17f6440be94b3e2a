/*
 * Carries one administrative organization (id, number, name) as a log-comparison record built on
 * DataChangeType. Identity rests on admOrgId alone: equals and hashCode ignore number and name, so
 * two records with the same id but a renamed organization compare equal and hash alike. The
 * comparison methods remain only as deprecated stubs that do no work.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.model.perm.DataChangeType;

/**
 * 日志比较：行政组织
 * 
 *
 */
public class LogAdmOrg extends DataChangeType implements Serializable{

	private static final long serialVersionUID = -8808088624227733107L;

	private static final Log log = LogFactory.getLog(LogAdmOrg.class);
	
	/**行政组织Id*/
	private Long admOrgId;
	/**行政组织编码*/
	private String admOrgNumber;
	/**行政组织名称*/
	private String admOrgName;

	
    public LogAdmOrg() {
    }

    /**
     * Stores the three values as given with no checks, so a record built with a null id equals
     * only other records whose id is also null.
     */
    public LogAdmOrg(Long admOrgId, String admOrgNumber, String admOrgName){
        this.admOrgId = admOrgId;
        this.admOrgNumber = admOrgNumber;
        this.admOrgName = admOrgName;
    }
    
    /**
     * 行政组织日志比较，不做任何处理
     * 
     * @deprecated 已废弃
     */
	@Deprecated
	public static void logCompareMutiThread(Long fid, List<LogAdmOrg> preList, List<LogAdmOrg> afterList) {
	}
	
    /**
     * 行政组织日志比较，不做任何处理
     * 
     * @deprecated 已废弃
     * @return 总是true
     */
	@Deprecated
	public static boolean logCompareMutiThreadReturn(Long fid, List<LogAdmOrg> preList, List<LogAdmOrg> afterList) {
    	// Returns true without reading fid or either list.
    	return true;
	}
	
	/**
	 * 行政组织日志比较
	 * 
	 * @deprecated 已废弃
	 * @param preList 原始数据
	 * @param afterList caozuo后数据
	 * @return 空集合
	 */
	@Deprecated
	public static List<LogAdmOrg> logCompare(List<LogAdmOrg> preList, List<LogAdmOrg> afterList) {
    	// Each call returns a new, empty, modifiable list, whatever the inputs are, even null
    	// ones.
    	return new ArrayList<>(0);
	}
	
	
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LogAdmOrg logAdmOrg = (LogAdmOrg) o;
        return Objects.equals(admOrgId, logAdmOrg.admOrgId);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone so that objects equal under equals always share a hash code.
        return Objects.hash(admOrgId);
    }

	public Long getAdmOrgId() {
		return admOrgId;
	}


	public void setAdmOrgId(Long admOrgId) {
		this.admOrgId = admOrgId;
	}


	public String getAdmOrgNumber() {
		return admOrgNumber;
	}


	public void setAdmOrgNumber(String admOrgNumber) {
		this.admOrgNumber = admOrgNumber;
	}


	public String getAdmOrgName() {
		return admOrgName;
	}


	public void setAdmOrgName(String admOrgName) {
		this.admOrgName = admOrgName;
	}

}
