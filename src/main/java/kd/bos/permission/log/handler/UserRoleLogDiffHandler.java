/*
 * Turns one compressed user-role change record into detail rows for a single permission log id.
 * saveLogDiff decompresses and parses the JSON and rebuilds the del, add and update lists of
 * PermUserRole. It collects the user and role ids those lists touch and passes everything to
 * saveDiffDetail. saveDiffDetail groups the entries by dimension type, loads user, role and
 * dimension display data, converts each entry with pur2ldu and bulk-inserts the results through
 * save2DB. Affected users are then recorded, the log's diff status is set to "success" and
 * permChangedExt runs; any exception instead stores its message as the status.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.db.DBRoute;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.helper.PermRoleHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.cache.model.PermUserRole;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.permission.log.service.PermLogService;
import kd.bos.permission.model.perm.ComRole;
import kd.bos.permission.model.perm.userrole.UserRoleDim;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

public class UserRoleLogDiffHandler implements PermLogDiffHandler {

    private static Log log = LogFactory.getLog(UserRoleLogDiffHandler.class);

    @Override
    public void delChildTab(String fidStr) {
        // Clears, for the given ids, the detail table that save2DB fills and the t_perm_log_user
        // table.
        PermLogService.delChildTab("t_perm_log_diff_urdim", fidStr);
        PermLogService.delChildTab("t_perm_log_user", fidStr);
    }

    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {

    }

    @Override
    public void saveLogDiff(Long fid, String diffContent) {
        String uncompress = null;
        try {
            uncompress = StrUtil.uncompress(diffContent);
            // The decompressed text is a JSON object whose keys langStr, del, add and update are
            // read below.
            Map<String, Object> diffMap = new ObjectMapper().readValue(uncompress, Map.class);
            String langStr = (String) diffMap.get("langStr");
            ObjectMapper delObjMapper = new ObjectMapper();
            // Jackson leaves the nested values as plain maps and lists, so each one is written
            // back to JSON and read again as List<PermUserRole>. If the key is absent, get returns
            // null, that serializes to "null", and reading it back yields null.
            List<PermUserRole> delList = delObjMapper.readValue(delObjMapper.writeValueAsString(diffMap.get("del")), delObjMapper.getTypeFactory().constructParametricType(List.class, PermUserRole.class));
            // A null list becomes empty so the loops here and the streams in saveDiffDetail can
            // run without null checks; the same applies to add and update.
            delList = null == delList ? new ArrayList<>(0) : delList;
            ObjectMapper addObjMapper = new ObjectMapper();
            List<PermUserRole> addList = addObjMapper.readValue(addObjMapper.writeValueAsString(diffMap.get("add")), addObjMapper.getTypeFactory().constructParametricType(List.class, PermUserRole.class));
            addList = null == addList ? new ArrayList<>(0) : addList;
            ObjectMapper updateObjMapper = new ObjectMapper();
            List<PermUserRole> updateList = updateObjMapper.readValue(updateObjMapper.writeValueAsString(diffMap.get("update")), updateObjMapper.getTypeFactory().constructParametricType(List.class, PermUserRole.class));
            updateList = null == updateList ? new ArrayList<>(0) : updateList;

            // Sets remove duplicate ids, so each user and each role is looked up once across all
            // three lists.
            Set<Long> userIdSet = new HashSet<>(8);
            Set<String> roleIdSet = new HashSet<>(8);
            if (CollectionUtils.isNotEmpty(delList)) {
                for(PermUserRole one : delList) {
                    userIdSet.add(one.getFuserid());
                    roleIdSet.add(one.getFroleid());
                }
            }
            if (CollectionUtils.isNotEmpty(addList)) {
                for(PermUserRole one : addList) {
                    userIdSet.add(one.getFuserid());
                    roleIdSet.add(one.getFroleid());
                }
            }
            if (CollectionUtils.isNotEmpty(updateList)) {
                for(PermUserRole one : updateList) {
                    userIdSet.add(one.getFuserid());
                    roleIdSet.add(one.getFroleid());
                }
            }

            // Detail rows are written before the influence users and the status. "success" is
            // stored only if every earlier step returns without throwing.
            saveDiffDetail(fid, delList, addList, updateList, userIdSet, roleIdSet, langStr);
            // Built from every user id in any of the three lists.
            List<User> userList = UserHelper.getUserListBySet(userIdSet, langStr);
            saveInfluenceUser(fid,userList);
            GenDiffService.updateHasGenDiff(fid, "success");
            // Receives the decompressed JSON text, not the compressed input, together with the key
            // "perm_userrole".
            permChangedExt("perm_userrole", uncompress, fid);
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the caller sees no failure; the message
            // is stored as the diff status in place of "success".
            log.error("UserRoleLogDiffHandler.saveLogDiff error", e);
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }


    }

    /**
     * Writes one detail row per entry in the three lists, with user, role and dimension names
     * resolved. The lookups use the id sets that saveLogDiff collected.
     */
    private void saveDiffDetail(Long fid, List<PermUserRole> delList, List<PermUserRole> addList, List<PermUserRole> updateList, Set<Long> changedUserIdSet, Set<String> changedRoleIdSet, String langStr) {
        // Maps each dimension type to the dimension ids used with it, because
        // IsoDimHelper.getDimMap resolves one type at a time.
        Map<String, Set<Long>> dimTypeDimIdMap = new HashMap<>(8);
        for(PermUserRole pur : delList) {
            dimTypeDimIdMap.computeIfAbsent(pur.getFdimtype(), k-> new HashSet<>(8)).add(pur.getForgid());
        }
        for(PermUserRole pur : addList) {
            dimTypeDimIdMap.computeIfAbsent(pur.getFdimtype(), k-> new HashSet<>(8)).add(pur.getForgid());
        }
        for(PermUserRole pur : updateList) {
            dimTypeDimIdMap.computeIfAbsent(pur.getFdimtype(), k-> new HashSet<>(8)).add(pur.getForgid());
        }

        // When all three lists are empty the map is empty and nothing is inserted.
        if(null == dimTypeDimIdMap || dimTypeDimIdMap.isEmpty()) {
            return;
        }

        List<UserRoleDim> list = new ArrayList<>(10);

        // Loaded once for all rows. The entry for a dimension type holds its display name under
        // "fname".
        Map<String, Map<String, Object>> permCtrlTypeMap = IsoDimHelper.getPermCtrlTypeMap(langStr);
        Map<Long, User> userInfoMap = UserHelper.getUserInfoMapByIds(changedUserIdSet, langStr);
        Map<String, ComRole> comRoleBaseMap = PermRoleHelper.getComRoleBaseMap(changedRoleIdSet, null);

        EnumsDataChangeType delEnum = EnumsDataChangeType.DEL;
        EnumsDataChangeType addEnum = EnumsDataChangeType.ADD;
        EnumsDataChangeType updateEnum = EnumsDataChangeType.UPDATE;
        String delDesc = ConstantsHelper.getDel();
        String addDesc = ConstantsHelper.getAdd();
        String updateDesc = ConstantsHelper.getUpdate();
        String includeDesc = ConstantsHelper.getInclude();
        String notIncludeDesc = ConstantsHelper.getNotInclude();

        // HashMap order decides the order of the type groups. Within each group, rows go in as
        // del, then add, then update.
        for(Map.Entry<String, Set<Long>> dimTypeDimId : dimTypeDimIdMap.entrySet()) {
            String key = dimTypeDimId.getKey();
            Set<Long> value = dimTypeDimId.getValue();
            if(null == value || value.isEmpty()) {
                continue;
            }
            Map<Long, Dim> dimMap = IsoDimHelper.getDimMap(new LinkedList<>(value), key);
            Map<String, Object> dimTypeMap = permCtrlTypeMap.get(key);
            String dimTypeName = (String) dimTypeMap.get("fname");
            String orgUserDesc = ConstantsHelper.getOrgUser(dimTypeName);
            // Each operation text is the change word followed by the type's org-user text, built
            // once per dimension type.
            String delOpDesc = delDesc + orgUserDesc;
            String addOpDesc = addDesc + orgUserDesc;
            String updateOpDesc = updateDesc + orgUserDesc;
            // Filtering on the current key means each entry is converted exactly once, using the
            // dimMap loaded for its own type.
            List<UserRoleDim> del = delList.stream().filter(x-> Objects.equals(x.getFdimtype(), key)).map(pur -> pur2ldu(dimMap, userInfoMap, comRoleBaseMap, pur, delEnum, delDesc, delOpDesc, dimTypeName, includeDesc, notIncludeDesc)).collect(Collectors.toList());
            List<UserRoleDim> add = addList.stream().filter(x-> Objects.equals(x.getFdimtype(), key)).map(pur -> pur2ldu(dimMap, userInfoMap, comRoleBaseMap, pur, addEnum, addDesc, addOpDesc, dimTypeName, includeDesc, notIncludeDesc)).collect(Collectors.toList());
            List<UserRoleDim> update = updateList.stream().filter(x-> Objects.equals(x.getFdimtype(), key)).map(pur -> pur2ldu(dimMap, userInfoMap, comRoleBaseMap, pur, updateEnum, updateDesc, updateOpDesc, dimTypeName, includeDesc, notIncludeDesc)).collect(Collectors.toList());
            list.addAll(del);
            list.addAll(add);
            list.addAll(update);
        }

        // All rows from every dimension type go to the database in this one call.
        save2DB(list, fid);
    }

    private void save2DB(List<UserRoleDim> diffList, Long fid) {
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append("t_perm_log_diff_urdim");
        sb.append("(fid, fperm_logid, frole_number, frole_name, fdim_id, fdim_number, fdim_name, finclude_suborg, finclude_suborg_desc, " +
                "fdimtype, fdimtypedesc, fuser_id, fuser_name, fuser_number, fuser_username, fphone, femail, fstarttime, fendtime, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
        sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        int size = diffList.size();
        // One generated id per row; ids[i] becomes the fid of row i.
        long[] ids = ID.genLongIds(size);

        List<Object[]> paramList = new ArrayList<>(size);
        // Every row from this call gets the same creation time.
        LocalDateTime curTime = LocalDateTime.now();
        Object[] obj = null;
        for (int i = 0; i < size; i++) {
            UserRoleDim one = diffList.get(i);
            // Text columns go through StrUtil.nullAbleStr; ids, the include flag and start/end
            // times are passed unchanged.
            String roleNumber = StrUtil.nullAbleStr(one.getRoleNumber());
            String roleName = StrUtil.nullAbleStr(one.getRoleName());
            String dimNumber = StrUtil.nullAbleStr(one.getDimNumber());
            String dimName = StrUtil.nullAbleStr(one.getDimName());
            String includesuborgDesc = StrUtil.nullAbleStr(one.getIncludeSubDesc());
            String dimType = StrUtil.nullAbleStr(one.getDimType());
            String dimTypeDesc = StrUtil.nullAbleStr(one.getDimTypeDesc());
            String trueName = StrUtil.nullAbleStr(one.getTrueName());
            String userNumber = StrUtil.nullAbleStr(one.getUserNumber());
            String userName = StrUtil.nullAbleStr(one.getUserName());
            String phone = StrUtil.nullAbleStr(one.getPhone());
            String email = StrUtil.nullAbleStr(one.getEmail());
            String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
            // Values must follow the 23-column order of the insert statement above. The change
            // type is stored by its getType() code next to its description.
            obj = new Object[]{
                    ids[i], fid, roleNumber, roleName, one.getDimId(), dimNumber, dimName,
                    one.getIncludeSub(), includesuborgDesc, dimType, dimTypeDesc, one.getUserId(),
                    trueName, userNumber, userName, phone, email, one.getStartTime(),
                    one.getEndTime(), opDesc, curTime, one.getDataChangeType().getType(), one.getDataChangeTypeDesc()
            };
            paramList.add(obj);
        }

        // Inserts the rows in batches of PermHelperConst.SQL_INSERT_BATCH_NUM_5000 on the log
        // database route.
        SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000,
                DBRoute.log, true);

    }

    /**
     * PermUserRole ---> UserRoleDim转换
     *
     * @param dimMap
     * @param userInfoMap
     * @param comRoleBaseMap
     * @param pur
     * @param dataChangeType
     * @param dataChangeTypeDesc
     * @param opDesc
     * @return
     */
    private UserRoleDim pur2ldu(Map<Long, Dim> dimMap, Map<Long, User> userInfoMap, Map<String, ComRole> comRoleBaseMap, PermUserRole pur, EnumsDataChangeType dataChangeType, String dataChangeTypeDesc, String opDesc, String dimTypeName, String includeDesc, String notIncludeDesc) {
        // A user, role or dimension that the lookup maps do not hold leaves its name and number
        // fields unset. save2DB later passes them through nullAbleStr. The role is looked up by
        // its string id.
        UserRoleDim ldu = new UserRoleDim();
        Long fuserid = pur.getFuserid();
        ldu.setUserId(fuserid);
        User user = userInfoMap.get(fuserid);
        if(null != user) {
            ldu.setTrueName(user.getFtruename());
            ldu.setUserNumber(user.getFnumber());
            ldu.setUserName(user.getFusername());
            ldu.setPhone(user.getFphone());
            ldu.setEmail(user.getFemail());
        }
        ComRole comRole = comRoleBaseMap.get(pur.getFroleid());
        if(null != comRole) {
            ldu.setRoleNumber(comRole.getNumber());
            ldu.setRoleName(comRole.getName());
        }
        Long dimId = pur.getForgid();
        ldu.setDimId(dimId);
        Dim dim = dimMap.get(dimId);
        if(null != dim) {
            ldu.setDimNumber(dim.getDimNumber());
            ldu.setDimName(dim.getDimName());
        }
        String fisincludesuborg = pur.getFisincludesuborg();
        // Only the string "1" counts as including sub-orgs. For example, "1" gives TRUE with
        // includeDesc, "0" gives FALSE with notIncludeDesc, and null or "" gives FALSE with an
        // empty description.
        ldu.setIncludeSub(StringUtils.isNotEmpty(fisincludesuborg) && Objects.equals("1", fisincludesuborg) ? Boolean.TRUE : Boolean.FALSE);
        String fisincludesuborgDesc = StringUtils.isEmpty(fisincludesuborg) ? "" : "1".equals(fisincludesuborg) ? includeDesc : notIncludeDesc;
        ldu.setIncludeSubDesc(fisincludesuborgDesc);
        ldu.setDimType(pur.getFdimtype());
        // The description is the type display name that saveDiffDetail read from the "fname"
        // entry.
        ldu.setDimTypeDesc(dimTypeName);
        ldu.setStartTime(pur.getFstarttime());
        ldu.setEndTime(pur.getFendtime());
        ldu.setDataChangeType(dataChangeType);
        ldu.setDataChangeTypeDesc(dataChangeTypeDesc);
        // The full operation text, for example the add word followed by the org-user text, differs
        // from the bare change word set just above.
        ldu.setOpDesc(opDesc);

        return ldu;
    }


}
