/*
 * Reads a compressed JSON diff of user-group role-dimension assignments with del, add and update
 * lists, and turns it into detail rows in the log diff table. It first collects the distinct
 * group, role and dimension ids across all three lists. It then looks up display names for them
 * once and enriches each entry through fullurd. Entries are saved one dimension type at a time, so
 * each type gets its own batch insert. Afterwards the users of every touched group are saved as
 * influenced, the log's diff status is set to success and a change extension is fired with the
 * uncompressed diff. Any exception is logged, and its message is stored as the status instead.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.db.DBRoute;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.helper.PermRoleHelper;
import kd.bos.permission.cache.helper.UserGroupHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.cache.model.UgRoleDim;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.model.log.UsrGrpUser;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.util.StringUtils;

/**
 * @desc Saves the diff log of user group role dimensions
 */
public class UgRoleDimLogDiffHandler implements PermLogDiffHandler {
    /**
     * Used only to record failures from saveLogDiff.
     */
    private static  Log log= LogFactory.getLog(UgRoleDimLogDiffHandler.class);
    /**
     * No-op: this handler works from a ready-made diff payload in saveLogDiff, not from before and
     * after images.
     */
    @Override
    public void genLogDiff(Long fid,String preImage, String afterImage){
    }

    /**
     * Expects diffContent to be compressed JSON holding the keys langStr, del, add and update.
     */
    @Override
    public void saveLogDiff(Long fid, String diffContent) {

        try{
            //uncompress to String
            String uncompress = StrUtil.uncompress(diffContent);
            Map<String,Object> diffMap = new ObjectMapper().readValue(uncompress, Map.class);

            // Role and user names are fetched in this language, while dimension type names use the
            // current request's language.
            String langStr = (String)diffMap.get("langStr");

            ObjectMapper delObjMapper = new ObjectMapper();
            // Each list value is written back to JSON and re-read as List<UgRoleDim>, which turns
            // Jackson's generic maps into typed objects; a missing key becomes the JSON text null,
            // which reads back as null and is replaced by an empty list on the next line.
            List<UgRoleDim> delList = delObjMapper.readValue(delObjMapper.writeValueAsString(diffMap.get("del"))
                    , delObjMapper.getTypeFactory().constructParametricType(List.class, UgRoleDim.class));
            delList = null == delList ? new ArrayList<>(0) : delList;

            ObjectMapper addObjMapper = new ObjectMapper();
            List<UgRoleDim> addList = addObjMapper.readValue(addObjMapper.writeValueAsString(diffMap.get("add"))
                    , addObjMapper.getTypeFactory().constructParametricType(List.class, UgRoleDim.class));
            addList = null == addList ? new ArrayList<>(0) : addList;

            ObjectMapper updateObjMapper = new ObjectMapper();
            List<UgRoleDim> updateList = updateObjMapper.readValue(updateObjMapper.writeValueAsString(diffMap.get("update"))
                    , updateObjMapper.getTypeFactory().constructParametricType(List.class, UgRoleDim.class));
            updateList = null == updateList ? new ArrayList<>(0) : updateList;


            // Distinct ids across all three lists, so each helper lookup below runs once for the
            // whole diff.
            Set<Long> groupIdSet = new HashSet<>(8);
            // role id
            Set<String> roleIdSet = new HashSet<>(8);
            // dim type dim id set
            Map<String,Set<Long>> dimTypeDimIdSetMap = new HashMap<>(8);
            for(UgRoleDim one : delList){
                groupIdSet.add(one.getUsrGrpId());
                roleIdSet.add(one.getRoleId());
                dimTypeDimIdSetMap.computeIfAbsent(one.getDimType(), k -> new HashSet<>(8)).add(one.getDimId());
            }
            for(UgRoleDim one : addList){
                groupIdSet.add(one.getUsrGrpId());
                roleIdSet.add(one.getRoleId());
                dimTypeDimIdSetMap.computeIfAbsent(one.getDimType(), k -> new HashSet<>(8)).add(one.getDimId());
            }
            for(UgRoleDim one : updateList){
                groupIdSet.add(one.getUsrGrpId());
                roleIdSet.add(one.getRoleId());
                dimTypeDimIdSetMap.computeIfAbsent(one.getDimType(), k -> new HashSet<>(8)).add(one.getDimId());
            }

            // Reached when all three lists are empty; the method returns without updating the diff
            // status, saving influenced users or firing the extension.
            if(null == dimTypeDimIdSetMap || dimTypeDimIdSetMap.isEmpty()){
                return;
            }

            // userGroupId=UsrGrpUser
            Map<Long,UsrGrpUser> usrGrpInfoMap = UserGroupHelper.getUsrGrpInfoMapByIds(groupIdSet);
            // roleId=role
            Map<String,Map<String,Object>> roleMap = PermRoleHelper.getRoleMap( new ArrayList<>(roleIdSet), langStr);
            //dimType=dto
            Map<String,Map<String,Object>> permCtrlTypeMap = IsoDimHelper.getPermCtrlTypeMap(RequestContext.get().getLang().name());
            // One pass per dimension type, because dimensions are loaded per type.
            for(Map.Entry<String, Set<Long>> dimTypeDimIdSet : dimTypeDimIdSetMap.entrySet()){
                String key = dimTypeDimIdSet.getKey();
                Set<Long> dimIdSet =  dimTypeDimIdSet.getValue();
                // dimId=dim
                Map<Long,Dim> dimMap = IsoDimHelper.getDimMap(new ArrayList<>(dimIdSet), key);

                // If the control-type map has no entry for this type, dimTypeMap is null; the next
                // line then throws, and the catch block stores the exception message as the
                // status.
                Map<String, Object> dimTypeMap = permCtrlTypeMap.get(key);
                String dimTypeName = (String)dimTypeMap.get("fname");

                // Picks out this type's entries from each list, so saveDiffDetail writes only rows
                // for one dimension type and uses that type's dimMap.
                List<UgRoleDim> one_delList = delList.stream().filter(x -> Objects.equals(x.getDimType(), key) && dimIdSet.contains(x.getDimId())).collect(Collectors.toList());
                List<UgRoleDim> one_addList = addList.stream().filter(x -> Objects.equals(x.getDimType(), key) && dimIdSet.contains(x.getDimId())).collect(Collectors.toList());
                List<UgRoleDim> one_updateList = updateList.stream().filter(x -> Objects.equals(x.getDimType(), key) && dimIdSet.contains(x.getDimId())).collect(Collectors.toList());
                saveDiffDetail(fid,one_delList,one_addList,one_updateList,usrGrpInfoMap,dimMap,roleMap,dimTypeName);
            }

            // Influenced users are the members of every group that appears in any of the three
            // lists, loaded with names in langStr.
            Set<Long> changedUserIdSet = UserGroupHelper.getUserListBySet(groupIdSet);

            List<User> userList = UserHelper.getUserListBySet(changedUserIdSet,langStr);

            saveInfluenceUser(fid,userList);

            //update has_genDiff status
            GenDiffService.updateHasGenDiff(fid,"success");
            // The extension receives the full uncompressed diff JSON under the perm_usrgrprole
            // key.
            permChangedExt("perm_usrgrprole", uncompress, fid);
        }catch(Exception e){
            // Catches failures from any step, including parsing, lookups and inserts.
            log.error("UsrGrpRoleDimLogDiffHandler.saveLogDiff error",e);
            //update has_genDiff status
            GenDiffService.updateHasGenDiff(fid,e.getMessage());
        }
    }

    /**
     * Builds the localized labels once per call, enriches every entry through fullurd, and saves
     * all three kinds in a single save2DB call.
     */
    private void saveDiffDetail(Long fid, List<UgRoleDim> delList, List<UgRoleDim> addList, List<UgRoleDim> updateList, Map<Long, UsrGrpUser> usrGrpInfoMap, Map<Long, Dim> dimMap, Map<String, Map<String, Object>> roleMap, String dimTypeName) {
        EnumsDataChangeType delEnum = EnumsDataChangeType.DEL;
        EnumsDataChangeType addEnum = EnumsDataChangeType.ADD;
        EnumsDataChangeType updateEnum = EnumsDataChangeType.UPDATE;

        // Each operation text is an action label followed by this group-dimension label for the
        // given type name.
        String dimUsrGrpDesc = ConstantsHelper.getDimUsrGrp(dimTypeName);

        String delDesc = ConstantsHelper.getDel();
        String delOpDesc = delDesc + dimUsrGrpDesc;
        String addDesc = ConstantsHelper.getAdd();
        String addOpDesc = addDesc + dimUsrGrpDesc;
        String updateDesc = ConstantsHelper.getUpdate();
        String updateOpDesc = updateDesc + dimUsrGrpDesc;

        // Labels chosen per entry by fullurd from the entry's include-sub flag.
        String includeDesc = ConstantsHelper.getInclude();
        String notIncludeDesc = ConstantsHelper.getNotInclude();

        //fill names and descriptions
        List<UgRoleDim> del = delList.stream().map(ugr -> fullurd(
                dimMap,usrGrpInfoMap,roleMap,ugr, delEnum ,delDesc,delOpDesc,
                dimTypeName,includeDesc,notIncludeDesc
        )).collect(Collectors.toList());
        List<UgRoleDim> add = addList.stream().map(ugr -> fullurd(
                dimMap,usrGrpInfoMap,roleMap,ugr, addEnum ,addDesc,addOpDesc,
                dimTypeName,includeDesc,notIncludeDesc
        )).collect(Collectors.toList());
        List<UgRoleDim> update = updateList.stream().map(ugr -> fullurd(
                dimMap,usrGrpInfoMap,roleMap,ugr, updateEnum ,updateDesc,updateOpDesc,
                dimTypeName,includeDesc,notIncludeDesc
        )).collect(Collectors.toList());
        // Rows are written with deletions first, then additions, then updates.
        del.addAll(add);
        del.addAll(update);
        save2DB(del,fid);
    }

    /**
     * The column list holds 21 columns and matches the 21 placeholders; the values array below
     * must keep the same order.
     */
    private void save2DB(List<UgRoleDim> diffList,Long fid) {
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append("t_perm_log_diff_ugroledim");
        sb.append("(fid, fperm_logid, fusrgrp_id, fusrgrp_name, fusrgrp_number, frole_id, frole_number, frole_name, fdim_id, fdim_number, fdim_name, finclude_sub, finclude_sub_desc, fdimtype, fdimtypedesc, fstarttime, fendtime, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
        sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        int size = diffList.size();
        // One generated id per row becomes the row key fid, while every row carries the same log
        // id as fperm_logid.
        long[] ids = ID.genLongIds(size);
        List<Object[]> paramList = new ArrayList<>(size);
        // prebatch
        LocalDateTime curTime = LocalDateTime.now();
        Object[] obj = null;
        for(int i = 0 ; i < size; i++){
            UgRoleDim one = diffList.get(i);
            // Names, numbers and the operation text pass through StrUtil.nullAbleStr, while
            // include-sub, type description and start/end times are passed unchanged.
            String usrGrpName = StrUtil.nullAbleStr(one.getUsrGrpName());
            String usrGrpNumber = StrUtil.nullAbleStr(one.getUsrGrpNumber());
            String roleName = StrUtil.nullAbleStr(one.getRoleName());
            String roleNumber = StrUtil.nullAbleStr(one.getRoleNumber());
            String dimName = StrUtil.nullAbleStr(one.getDimName());
            String dimNumber = StrUtil.nullAbleStr(one.getDimNumber());
            String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
            obj = new Object[]{
                    ids[i],fid,
                    one.getUsrGrpId(),usrGrpName,usrGrpNumber,
                    one.getRoleId(),roleNumber,roleName,
                    one.getDimId(),dimNumber,dimName,
                    one.getIncludeSub(),one.getIncludeSubDesc(),
                    one.getDimType(),one.getDimTypeDesc(),
                    one.getStarttime(),one.getEndtime(),opDesc,
                    curTime,
                    one.getDataChangeType().getType(),one.getDataChangeTypeDesc()
            };
            paramList.add(obj);
        }
        // Rows go to the log database route in batches of the shared batch-size constant.
        SqlUtil.syncInsert(paramList,sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log,true);
    }



    /**
     * Mutates the given entry in place and returns that same object. A group, role or dimension
     * that is not found in its map leaves the matching name and number fields as they were.
     */
    private UgRoleDim fullurd(
            Map<Long,Dim> dimMap,
            Map<Long, UsrGrpUser> usrGrpInfoMap,
            Map<String,Map<String,Object>> roleMap,
            UgRoleDim ugr ,
            EnumsDataChangeType dataChangeType,
            String dataChangeTypeDesc,
            String opDesc,
            String dimTypeName,
            String includeDesc,
            String notIncludeDesc
    ) {
        Long usrGrpId = ugr.getUsrGrpId();
        String roleId = ugr.getRoleId();
        Long dimId = ugr.getDimId();

        UsrGrpUser usrGrpUser = usrGrpInfoMap.get(usrGrpId);
        if(null != usrGrpUser){
            ugr.setUsrGrpName(usrGrpUser.getUsrGrpName());
            ugr.setUsrGrpNumber(usrGrpUser.getUsrGrpNumber());
        }

        Map<String, Object> roleInfoMap = roleMap.get(roleId);
        // A role with an empty info map is treated like a missing role.
        if(null != roleInfoMap && !roleInfoMap.isEmpty()){
            // String.valueOf turns an absent fname or fnumber value into the text null rather than
            // a null field.
            ugr.setRoleName(String.valueOf(roleInfoMap.get("fname")));
            ugr.setRoleNumber(String.valueOf(roleInfoMap.get("fnumber")));
        }

        Dim dim = dimMap.get(dimId);
        if(null != dim){
            ugr.setDimNumber(dim.getDimNumber());
            ugr.setDimName(dim.getDimName());
        }

        String includeSub = ugr.getIncludeSub();
        // For example, an empty flag gives an empty description, "1" gives the include label, and
        // any other value such as "0" gives the not-include label.
        String includeSubDesc = StringUtils.isEmpty(includeSub) ? "" : ("1".equals(includeSub)?includeDesc:notIncludeDesc);
        ugr.setIncludeSubDesc(includeSubDesc);
        ugr.setDimTypeDesc(dimTypeName);
        ugr.setDataChangeType(dataChangeType);
        ugr.setDataChangeTypeDesc(dataChangeTypeDesc);
        ugr.setOpDesc(opDesc);
        return ugr;
    }
}
