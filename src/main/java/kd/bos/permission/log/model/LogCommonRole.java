/*
 * Records a common role (id, number, name, enable flag and its text) and turns a before and after
 * pair of role lists into log entries tagged as add, delete or update. Equality is on roleNumber
 * plus enable, so logCompare sees a role whose flag changed as one removed and one added entry. It
 * then pairs those entries by roleNumber into a single update and marks the remaining entries as
 * deletions or additions. opDesc and the change-type fields are written onto the very objects
 * taken from the input lists.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.util.ListUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.model.perm.DataChangeType;

/**
 * 日志比较：公共角色
 * 
 *
 */
public class LogCommonRole extends DataChangeType implements Serializable{
	
	private static final long serialVersionUID = -1663381310428719908L;

	/**公共角色Id*/
	private String roleId;
	
	/**公共角色编码*/
	private String roleNumber;
	
	/**公共角色名称*/
	private String roleName;
	/**是否启用*/
	private String enable;
	private String enableDesc;
	
    public LogCommonRole() {
    }

    public LogCommonRole(String roleId, String roleNumber, String roleName, String enable, String enableDesc){
        this.roleId = roleId;
        this.roleNumber = roleNumber;
        this.roleName = roleName;
        this.enable= enable;
        this.enableDesc = enableDesc;
    }
    

	/**
	 * 公共角色日志比较
	 * 
	 * @param preList 原始数据
	 * @param afterList caozuo后数据
	 * @return 差异
	 */
	@Deprecated
	public static List<LogCommonRole> logCompare(List<LogCommonRole> preList, List<LogCommonRole> afterList) {
		List<LogCommonRole> delList_ = ListUtil.removeAll(preList, afterList);
		// Copy-on-write lists let the loops below remove elements while streaming: each stream
		// walks a snapshot, so a removal does not break the current traversal, and each new search
		// of addList no longer sees entries removed earlier.
		CopyOnWriteArrayList<LogCommonRole> delList = new CopyOnWriteArrayList<>(delList_);
		List<LogCommonRole> addList_ = ListUtil.removeAll(afterList, preList);
		CopyOnWriteArrayList<LogCommonRole> addList = new CopyOnWriteArrayList<>(addList_);
		List<LogCommonRole> finalList = new ArrayList<>(8);
		delList.stream().forEach(x -> {
			Optional<LogCommonRole> findFirst = addList.stream()
					.filter(y -> y.getRoleNumber().equals(x.getRoleNumber())).findFirst();
			if (findFirst.isPresent()) {				
				LogCommonRole updateOne = findFirst.get();
				String enable = updateOne.getEnable();
				// Example: pre holds R01 with enable "0" and after holds R01 with "1"; the two
				// differ, land in both lists, pair up here, and the after entry gets the enable
				// text plus the common-role text. An enable other than "1" or "0" leaves opDesc
				// unchanged.
				if ("1".equals(enable)) {
					updateOne.setOpDesc(ConstantsHelper.getEnable() + ConstantsHelper.getCommonRole());
				} else if ("0".equals(enable)) {
					updateOne.setOpDesc(ConstantsHelper.getDisable() + ConstantsHelper.getCommonRole());
				}
				updateOne.setDataChangeType(EnumsDataChangeType.UPDATE);
				updateOne.setDataChangeTypeDesc(ConstantsHelper.getUpdate());
				finalList.add(updateOne);
				// Removing both halves of the pair keeps it from being logged again as a plain
				// delete and add, and stops a second deleted entry with the same number from
				// matching the same added entry.
				delList.remove(x);
				addList.remove(updateOne);
			}
		});
		delList.stream().forEach(x -> {
			x.setOpDesc(ConstantsHelper.getDel() + ConstantsHelper.getCommonRole());			    
			x.setDataChangeType(EnumsDataChangeType.DEL);
			x.setDataChangeTypeDesc(ConstantsHelper.getDel());
		});
		addList.stream().forEach(x -> {
			x.setOpDesc(ConstantsHelper.getAdd() + ConstantsHelper.getCommonRole());			    
			x.setDataChangeType(EnumsDataChangeType.ADD);
			x.setDataChangeTypeDesc(ConstantsHelper.getAdd());
		});
		// The result lists updates first, then deletions, then additions.
		finalList.addAll(delList);
		finalList.addAll(addList);
		return finalList;
	}
	
	
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LogCommonRole that = (LogCommonRole) o;
        return Objects.equals(roleNumber, that.roleNumber) &&
                Objects.equals(enable, that.enable);
    }

    @Override
    public int hashCode() {
        return Objects.hash(roleNumber, enable);
    }
	

	public String getRoleId() {
		return roleId;
	}


	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}


	public String getRoleNumber() {
		return roleNumber;
	}


	public void setRoleNumber(String roleNumber) {
		this.roleNumber = roleNumber;
	}


	public String getRoleName() {
		return roleName;
	}


	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}


	public String getEnable() {
		return enable;
	}

	public String getEnableDesc() {
		return enableDesc;
	}

	public void setEnableDesc(String enableDesc) {
		this.enableDesc = enableDesc;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

}
