/*
 * Stores a user's common-role assignment diffs, each a role paired with a dimension and a validity
 * period. save2DB writes the rows it is given as they are, with names, descriptions and change
 * types already filled in by the caller.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.id.ID;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.model.perm.DataChangeType;

/**
 * 权限-日志-日志对比-用户分配通用角色（维度+角色）-记录
 */
public class LogDimRole extends DataChangeType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**角色id*/
    private String roleId;

    /**角色编码*/
    private String roleNumber;

    /**角色名称*/
    private String roleName;

    /**维度id*/
    private Long dimId;

    /**维度编码*/
    private String dimNumber;

    /**维度名称*/
    private String dimName;

    /**是否包含下级，"1"：包含*/
    private String includesuborg;

    /**是否包含下级描述*/
    private String includesuborgDesc;

    /**维度类型*/
    private String dimType;

    /**维度类型描述*/
    private String dimTypeDesc;

    /**生效时间*/
    private Date fstarttime;

    /**失效时间*/
    private Date fendtime;

    /**
     * @param diffList 差异数据（名称、描述与变更类型已补全）
     * @param fid      权限日志id
     * @description 存入到db库中
     */
    public static void save2DB(List<LogDimRole> diffList, Long fid) {
        // Unlike LogDimField.save2DB there is no grouping and no empty-list return, so an empty
        // diff list still reaches syncInsert with no parameter rows.
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append("t_perm_log_diff_dimrole");
        sb.append("(fid, fperm_logid, frole_id, frole_number, frole_name, fdim_id, fdim_number, fdim_name, " +
                "finclude_suborg, finclude_suborg_desc, fdimtype, fdimtypedesc, fstarttime, fendtime, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
        // & 18个字段
        sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        int size = diffList.size();
        // One id per diff row, indexed by the same i as the loop, since every row is written.
        long[] ids = ID.genLongIds(size);
        List<Object[]> paramList = new ArrayList<>(size);
        // One timestamp shared by the whole batch.
        LocalDateTime curTime = LocalDateTime.now();
        for (int i = 0; i < size; i++) {
            LogDimRole one = diffList.get(i);
            // The array order must match the 18 columns above. includesuborg, dimId and both dates
            // pass through unchanged, so nulls reach the database, while text fields become
            // strings via nullAbleStr. A null change type would throw at getType.
            paramList.add(new Object[]{
                    ids[i],
                    fid,
                    StrUtil.nullAbleStr(one.getRoleId()),
                    StrUtil.nullAbleStr(one.getRoleNumber()),
                    StrUtil.nullAbleStr(one.getRoleName()),
                    one.getDimId(),
                    StrUtil.nullAbleStr(one.getDimNumber()),
                    StrUtil.nullAbleStr(one.getDimName()),
                    one.getIncludesuborg(),
                    StrUtil.nullAbleStr(one.getIncludesuborgDesc()),
                    StrUtil.nullAbleStr(one.getDimType()),
                    StrUtil.nullAbleStr(one.getDimTypeDesc()),
                    one.getFstarttime(),
                    one.getFendtime(),
                    StrUtil.nullAbleStr(one.getOpDesc()),
                    curTime,
                    one.getDataChangeType().getType(),
                    one.getDataChangeTypeDesc()
            });
        }
        // Inserts in batches of up to 5000 rows on the log database route.
        SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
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

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public String getDimName() {
        return dimName;
    }

    public void setDimName(String dimName) {
        this.dimName = dimName;
    }

    public String getIncludesuborg() {
        return includesuborg;
    }

    public void setIncludesuborg(String includesuborg) {
        this.includesuborg = includesuborg;
    }

    public String getIncludesuborgDesc() {
        return includesuborgDesc;
    }

    public void setIncludesuborgDesc(String includesuborgDesc) {
        this.includesuborgDesc = includesuborgDesc;
    }

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public String getDimTypeDesc() {
        return dimTypeDesc;
    }

    public void setDimTypeDesc(String dimTypeDesc) {
        this.dimTypeDesc = dimTypeDesc;
    }

    /**
     * Start of validity for this role assignment; it may be null.
     */
    public Date getFstarttime() {
        return fstarttime;
    }

    public void setFstarttime(Date fstarttime) {
        this.fstarttime = fstarttime;
    }

    /**
     * End of validity, stored and written the same way as the start time.
     */
    public Date getFendtime() {
        return fendtime;
    }

    public void setFendtime(Date fendtime) {
        this.fendtime = fendtime;
    }
}
