/*
 * Turns the compressed JSON diff recorded when an admin group's permissions are saved into detail
 * rows in the permission log database. saveLogDiff decompresses and parses the diff into a map.
 * saveDiffDetailDirect then loads the cloud, app, entity, permission item and org lookup maps once
 * and hands them to five section writers: function permissions, business units, governed orgs, org
 * members and apps. Each writer reads its delete, add and update lists from the map, resolves
 * display names and batch-inserts rows keyed by the log id. If nothing changed, the log entry is
 * deleted; otherwise affected users are stored and the main row is marked "success", and any
 * exception marks it with the error text instead.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.OrgHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.Org;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.model.LogAdmOrg;
import kd.bos.permission.log.model.LogAdmOrgUser;
import kd.bos.permission.log.model.LogApp;
import kd.bos.permission.log.model.LogBusiUnit;
import kd.bos.permission.log.model.LogFuncPerm;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.permission.log.service.PermLogService;
import kd.bos.permission.model.perm.AdmGroup;
import kd.bos.permission.model.perm.admingroup.AdmGrpApp;
import kd.bos.permission.model.perm.admingroup.AdmGrpBizUnit;
import kd.bos.permission.model.perm.admingroup.AdmGrpFunperm;
import kd.bos.permission.model.perm.admingroup.AdmGrpOrg;
import kd.bos.permission.model.perm.admingroup.AdmGrpOrgAddUser;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

public class AdminGroupPermSaveLogDiffHandler implements PermLogDiffHandler {

    /**
     * One static logger shared by every method; each catch block logs a warning here before
     * recording or rethrowing the failure.
     */
    private static Log log = LogFactory.getLog(AdminGroupPermSaveLogDiffHandler.class);

    @Override
    public void delChildTab(String fidStr) {
        PermLogService.delChildTab("t_perm_log_diff_funcperm", fidStr);
        PermLogService.delChildTab("t_perm_log_diff_busiunit", fidStr);
        PermLogService.delChildTab("t_perm_log_diff_admorg", fidStr);
        PermLogService.delChildTab("t_perm_log_diff_admorgusr", fidStr);
        PermLogService.delChildTab("t_perm_log_diff_app", fidStr);
        PermLogService.delChildTab("t_perm_log_user", fidStr);
    }

    @Override
    @Deprecated
    public void genLogDiff(Long fid, String preImage, String afterImage) {

    }

    @Override
    public void saveLogDiff(Long fid, String diffContent) {
        try {
            // 解压，入库
            // 1 解压
            String uncompress = StrUtil.uncompress(diffContent);
            // Parsed as a raw Map, so nested sections come back as generic maps and lists. Each
            // writer converts its section to typed objects by serializing it again and reading it
            // with the target type.
            Map<String, Object> diffMap = new ObjectMapper().readValue(uncompress, Map.class);
            // 2 入库
            boolean existsDiff = saveDiffDetailDirect(fid, diffMap);
            // 3 不存在变更，清除fid所有数据
            if (!existsDiff) {
                // Returning here skips user parsing and the status update, so an entry with no
                // changes is never marked success.
                PermLogService.del(Sets.newHashSet(fid));
                return;
            }
            // The same language code drives the localized entity names in saveDiffDetailDirect and
            // the user details fetched below.
            String langStr = (String) diffMap.get("langStr");

            // 4 影响人员解析
            ObjectMapper influenUserIdSetMapper = new ObjectMapper();
            // The affected ids are stored as strings in the JSON and converted with Long.valueOf
            // on the next line; for example ["1001","1002"] becomes {1001L, 1002L}. A missing key
            // serializes as JSON null, which Jackson reads back as a null list and yields an empty
            // set. A non-numeric id throws and ends in the catch block.
            List<String> influenUserIdSet = influenUserIdSetMapper.readValue(influenUserIdSetMapper.writeValueAsString(diffMap.get("influenUserIdSet")),
                    influenUserIdSetMapper.getTypeFactory().constructParametricType(List.class, String.class));
            Set<Long> influenUser = null != influenUserIdSet && !influenUserIdSet.isEmpty() ?
                    influenUserIdSet.stream().map(Long::valueOf).collect(Collectors.toSet()) :
                    Collections.emptySet();
            // Resolves the id set into User objects in the requested language; saveInfluenceUser
            // then writes them under the same log id.
            List<User> userList = UserHelper.getUserListBySet(influenUser, langStr);
            // 5 入库
            saveInfluenceUser(fid, userList);
            // 6 更新主表diff生成状态
            GenDiffService.updateHasGenDiff(fid, "success");

            // Runs only after the status is recorded as success. It receives the decompressed JSON
            // text, not the parsed map, together with the log id.
            permChangedExt("perm_admingroup",  uncompress, fid);
        } catch (Exception e) {
            log.warn("AdminGroupPermSaveLogDiffHandler.saveLogDiff error", e);
            // The stored status is the exception message, which is how a failed diff is told apart
            // from the "success" value set above.
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }
    }

    private boolean saveDiffDetailDirect(Long fid, Map<String, Object> diffMap) {
        // Every section writer is called unconditionally, because each boolean is computed before
        // the final OR. As a result, one section having changes never stops later sections from
        // being written.
        try {
            // 查询主表业务类型
            Map<String, String> selectField = new HashMap<>(8);
            selectField.put("fbusi_type", "fbusi_type");
            // The main log row is read first. A missing or empty result ends the work with false
            // before any lookup map is loaded, which makes saveLogDiff delete the entry.
            Map<String, String> results = PermLogService.selectSingleFromPermLog(selectField, fid);
            if (null == results || results.isEmpty()) {
                return false;
            }

            String langStr = (String) diffMap.get("langStr");

            // The lookup maps are loaded once here and shared by the writers instead of being
            // queried per row. allCloudMap is keyed by app id, and entity names are fetched in the
            // diff's language.
            Map<String, DynamicObject> allCloudMap = AppHelper.getAllCloudMap();
            Map<String, String> allAppIdNameMap = AppHelper.getAllAppIdNameMap();
            Map<String, String> entityNameMap = FormHelper.getAllEntityNameMap(langStr);
            Map<String, String> allPermitemMap = PermItemHelper.getAllPermItemIdNameMap();
            // orgMap is shared by the business unit and governed org writers, which both resolve
            // org number and name from it.
            Map<Long, Org> orgMap = OrgHelper.getAllOrgMap();
            // 1、基本信息
            ObjectMapper baseInfoDB_preMapper = new ObjectMapper();
            // Converting through a JSON string turns the generic nested map into an AdmGroup. The
            // "after" snapshot below is converted the same way so the two can be compared.
            AdmGroup baseInfoDB_pre = baseInfoDB_preMapper.readValue(baseInfoDB_preMapper.writeValueAsString(diffMap.get("baseInfoDB_pre")),
                    AdmGroup.class);

            ObjectMapper baseInfoDB_afterMapper = new ObjectMapper();
            AdmGroup baseInfoDB_after = baseInfoDB_afterMapper.readValue(baseInfoDB_afterMapper.writeValueAsString(diffMap.get("baseInfoDB_after")),
                    AdmGroup.class);
            // Base info changes only affect the returned flag; no rows are written for them.
            boolean baseInfoDiff = saveDiffDetail_baseInfo(baseInfoDB_pre, baseInfoDB_after);

            // 2、功能权限变更差异
            boolean funpermDiff = saveDiffDetail_funcPerm(fid, diffMap, allCloudMap, allAppIdNameMap, entityNameMap, allPermitemMap);

            // 3、业务单元变更差异
            boolean bizunitDiff = saveDiffDetail_busiUnit(fid, diffMap, orgMap);

            // 4、授权组织
            boolean orgDiff = saveDiffDetail_admOrg(fid, diffMap, orgMap);

            // 5、授权组织成员
            boolean orgadduserDiff = saveDiffDetail_admOrgUser(fid, diffMap, langStr);

            // 6、授权应用
            boolean appDiff = saveDiffDetail_app(fid, diffMap, allCloudMap, allAppIdNameMap);

            // True if at least one section differed, and the caller keeps the log entry only when
            // this is true.
            return baseInfoDiff || funpermDiff || bizunitDiff || orgDiff || orgadduserDiff || appDiff;
        } catch (Exception ex) {
            log.warn("AdminGroupPermSaveLogDiffHandler.saveDiffDetailDirect error,", ex);
            // Any failure is rethrown as a KDBizException with code "0" and the original message.
            // saveLogDiff catches it and stores that message as the diff status.
            throw new KDBizException(new ErrorCode("0", ex.getMessage()));
        }
    }

    private boolean saveDiffDetail_baseInfo(AdmGroup baseInfoDB_pre, AdmGroup baseInfoDB_after) {
        // Objects.equals delegates to AdmGroup.equals. Two null snapshots count as equal and give
        // false, while one null and one present snapshot count as a change.
        if (Objects.equals(baseInfoDB_pre, baseInfoDB_after)) {
            return false;
        }
        return true;
    }

    private boolean saveDiffDetail_app(Long fid, Map<String, Object> diffMap,
                                       Map<String, DynamicObject> allCloudMap,
                                       Map<String, String> allAppIdNameMap) {
        try {
            List<LogApp> list = new ArrayList<>(10);

            // 删除差异
            ObjectMapper delMapper = new ObjectMapper();
            List<AdmGrpApp> delList = delMapper.readValue(delMapper.writeValueAsString(diffMap.get("delAdmGrpApp")),
                    delMapper.getTypeFactory().constructParametricType(List.class, AdmGrpApp.class));
            // A missing key deserializes to null, and replacing it with an empty list lets the
            // size and stream checks below run without null tests.
            delList = null == delList ? new ArrayList<>(0) : delList;

            // 新增差异
            ObjectMapper addMapper = new ObjectMapper();
            List<AdmGrpApp> addList = addMapper.readValue(addMapper.writeValueAsString(diffMap.get("addAdmGrpApp")),
                    addMapper.getTypeFactory().constructParametricType(List.class, AdmGrpApp.class));
            addList = null == addList ? new ArrayList<>(0) : addList;

            // 更新差异
            ObjectMapper updateMapper = new ObjectMapper();
            List<AdmGrpApp> updateList = updateMapper.readValue(updateMapper.writeValueAsString(diffMap.get("updateAdmGrpApp")),
                    updateMapper.getTypeFactory().constructParametricType(List.class, AdmGrpApp.class));
            updateList = null == updateList ? new ArrayList<>(0) : updateList;

            // 常量
            String delDescConst = ConstantsHelper.getDel();
            String addDescConst = ConstantsHelper.getAdd();
            String updateDescConst = ConstantsHelper.getUpdate();
            EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
            EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
            EnumsDataChangeType updateDCTEnum = EnumsDataChangeType.UPDATE;
            // The operation description of a row is the action text followed by this range text,
            // for example the delete text plus the app range text.
            String opDesc_ = ConstantsHelper.getAppRange();

            if (CollectionUtils.isNotEmpty(delList)) {
                delList.stream().forEach(x -> {
                    String cloudId = "";
                    String cloudName = "";
                    String appId = x.getAppId();
                    // An app without a cloud entry keeps empty cloud id and name strings instead
                    // of failing, so the row is still written with only app data.
                    DynamicObject cloudObj = allCloudMap.get(appId);
                    if (null != cloudObj) {
                        cloudId = cloudObj.getString("bizcloud.id");
                        cloudName = cloudObj.getString("bizcloud.name");
                    }
                    LogApp one = new LogApp();
                    one.setCloudId(cloudId);
                    one.setCloudName(cloudName);
                    one.setAppId(appId);
                    // The name may be null for an unknown app id; the value goes through
                    // StrUtil.nullAbleStr when the insert parameters are built.
                    one.setAppName(allAppIdNameMap.get(appId));
                    one.setDataChangeType(delDCTEnum);
                    one.setDataChangeTypeDesc(delDescConst);
                    one.setOpDesc(delDescConst + opDesc_);
                    list.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(addList)) {
                // Same mapping as the deletion branch; only the enum and text mark the rows as
                // additions.
                addList.stream().forEach(x -> {
                    String cloudId = "";
                    String cloudName = "";
                    String appId = x.getAppId();
                    DynamicObject cloudObj = allCloudMap.get(appId);
                    if (null != cloudObj) {
                        cloudId = cloudObj.getString("bizcloud.id");
                        cloudName = cloudObj.getString("bizcloud.name");
                    }
                    LogApp one = new LogApp();
                    one.setCloudId(cloudId);
                    one.setCloudName(cloudName);
                    one.setAppId(appId);
                    one.setAppName(allAppIdNameMap.get(appId));
                    one.setDataChangeType(addDCTEnum);
                    one.setDataChangeTypeDesc(addDescConst);
                    one.setOpDesc(addDescConst + opDesc_);
                    list.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(updateList)) {
                // Same mapping again, with the update enum and text; update rows are added after
                // all additions.
                updateList.stream().forEach(x -> {
                    String cloudId = "";
                    String cloudName = "";
                    String appId = x.getAppId();
                    DynamicObject cloudObj = allCloudMap.get(appId);
                    if (null != cloudObj) {
                        cloudId = cloudObj.getString("bizcloud.id");
                        cloudName = cloudObj.getString("bizcloud.name");
                    }
                    LogApp one = new LogApp();
                    one.setCloudId(cloudId);
                    one.setCloudName(cloudName);
                    one.setAppId(appId);
                    one.setAppName(allAppIdNameMap.get(appId));
                    one.setDataChangeType(updateDCTEnum);
                    one.setDataChangeTypeDesc(updateDescConst);
                    one.setOpDesc(updateDescConst + opDesc_);
                    list.add(one);
                });
            }

            // All three lists empty means nothing is inserted and the section reports no change.
            if (null == list || list.isEmpty()) {
                return false;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append("t_perm_log_diff_app");
            sb.append("(fid, fperm_logid, fcloud_id, fcloud_name, fapp_id, fapp_name, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?)");
            int size = list.size();
            // One generated id per row, with ids[i] belonging to list element i. The parameter
            // loop below depends on list order and id order staying aligned.
            long[] ids = ID.genLongIds(size);

            List<Object[]> paramList = new ArrayList<>(size);
            // A single timestamp is taken for the whole batch, so all rows written by one call
            // share the same fcreate_time.
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                LogApp one = list.get(i);
                // Array positions must match the ten columns of the insert statement in order.
                // fdatachange_type gets the enum's code and fdatachange_type_desc gets the
                // localized text.
                obj = new Object[]{
                        ids[i], // fid
                        fid, // fperm_logid
                        StrUtil.nullAbleStr(one.getCloudId()), // fcloud_id
                        StrUtil.nullAbleStr(one.getCloudName()), // fcloud_name
                        StrUtil.nullAbleStr(one.getAppId()), // fapp_id
                        StrUtil.nullAbleStr(one.getAppName()), // fapp_name
                        StrUtil.nullAbleStr(one.getOpDesc()), // fop_desc
                        curTime, // fcreate_time
                        one.getDataChangeType().getType(), // fdatachange_type
                        one.getDataChangeTypeDesc(), // fdatachange_type_desc
                };
                paramList.add(obj);
            }
            // 5000 一批次，日志也是log数据库的
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
            // Reached only after the insert call returns, so true means rows were handed to the
            // log database.
            return true;
        } catch (Exception e) {
            log.warn("AdminGroupPermSaveLogDiffHandler.saveDiffDetail_app error,", e);
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }

    /**
     * Records users added to the governed org range, read from the keys delAdmGrpOrgAddUser,
     * addAdmGrpOrgAddUser and updateAdmGrpOrgAddUser. It writes one t_perm_log_diff_admorgusr row
     * per entry in delete, add, update order.
     */
    private boolean saveDiffDetail_admOrgUser(Long fid, Map<String, Object> diffMap, String langStr) {
        try {
            List<LogAdmOrgUser> list = new ArrayList<>(10);

            // 删除差异
            ObjectMapper delMapper = new ObjectMapper();
            List<AdmGrpOrgAddUser> delList = delMapper.readValue(
                    delMapper.writeValueAsString(diffMap.get("delAdmGrpOrgAddUser")),
                    delMapper.getTypeFactory().constructParametricType(List.class, AdmGrpOrgAddUser.class));
            delList = null == delList ? new ArrayList<>(0) : delList;

            // 新增差异
            ObjectMapper addMapper = new ObjectMapper();
            List<AdmGrpOrgAddUser> addList = addMapper.readValue(
                    addMapper.writeValueAsString(diffMap.get("addAdmGrpOrgAddUser")),
                    addMapper.getTypeFactory().constructParametricType(List.class, AdmGrpOrgAddUser.class));
            addList = null == addList ? new ArrayList<>(0) : addList;

            // 更新差异
            ObjectMapper updateMapper = new ObjectMapper();
            List<AdmGrpOrgAddUser> updateList = updateMapper.readValue(
                    updateMapper.writeValueAsString(diffMap.get("updateAdmGrpOrgAddUser")),
                    updateMapper.getTypeFactory().constructParametricType(List.class, AdmGrpOrgAddUser.class));
            updateList = null == updateList ? new ArrayList<>(0) : updateList;

            // Ids from all three lists are merged into one set, so a user appearing in several
            // lists is looked up once. User details are then fetched in a single call rather than
            // per row.
            Set<Long> userIdSet = new HashSet<>(8);
            userIdSet.addAll(delList.stream().map(AdmGrpOrgAddUser::getUserId).collect(Collectors.toSet()));
            userIdSet.addAll(addList.stream().map(AdmGrpOrgAddUser::getUserId).collect(Collectors.toSet()));
            userIdSet.addAll(updateList.stream().map(AdmGrpOrgAddUser::getUserId).collect(Collectors.toSet()));

            // Details come back in the diff's language, keyed by user id. Ids with no entry in the
            // result get no name, number, phone or email.
            Map<Long, User> userInfoMapByIds = UserHelper.getUserInfoMapByIds(userIdSet, langStr);

            // 常量
            String delDescConst = ConstantsHelper.getDel();
            String addDescConst = ConstantsHelper.getAdd();
            String updateDescConst = ConstantsHelper.getUpdate();
            EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
            EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
            EnumsDataChangeType updateDCTEnum = EnumsDataChangeType.UPDATE;
            // This range text is appended after the action text to form each row's operation
            // description.
            String opDesc_ = ConstantsHelper.getGoverOrgRangeAddUser();

            if (CollectionUtils.isNotEmpty(delList)) {
                delList.stream().forEach(x -> {
                    LogAdmOrgUser one = new LogAdmOrgUser();
                    Long userId = x.getUserId();
                    one.setUserId(userId);
                    // A user missing from the map still produces a row that carries only the user
                    // id and the change type.
                    User user = userInfoMapByIds.get(userId);
                    if (null != user) {
                        one.setTrueName(user.getFtruename());
                        one.setUserNumber(user.getFusername());
                        one.setUserName(user.getFusername());
                        one.setPhone(user.getFphone());
                        one.setEmail(user.getFemail());
                    }

                    one.setDataChangeType(delDCTEnum);
                    one.setDataChangeTypeDesc(delDescConst);
                    one.setOpDesc(delDescConst + opDesc_);
                    list.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(addList)) {
                // Same user mapping as the deletion branch, marked with the add enum and text.
                addList.stream().forEach(x -> {
                    LogAdmOrgUser one = new LogAdmOrgUser();
                    Long userId = x.getUserId();
                    one.setUserId(userId);
                    User user = userInfoMapByIds.get(userId);
                    if (null != user) {
                        one.setTrueName(user.getFtruename());
                        one.setUserNumber(user.getFusername());
                        one.setUserName(user.getFusername());
                        one.setPhone(user.getFphone());
                        one.setEmail(user.getFemail());
                    }

                    one.setDataChangeType(addDCTEnum);
                    one.setDataChangeTypeDesc(addDescConst);
                    one.setOpDesc(addDescConst + opDesc_);
                    list.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(updateList)) {
                // Same mapping with the update enum and text, appended after all additions.
                updateList.stream().forEach(x -> {
                    LogAdmOrgUser one = new LogAdmOrgUser();
                    Long userId = x.getUserId();
                    one.setUserId(userId);
                    User user = userInfoMapByIds.get(userId);
                    if (null != user) {
                        one.setTrueName(user.getFtruename());
                        one.setUserNumber(user.getFusername());
                        one.setUserName(user.getFusername());
                        one.setPhone(user.getFphone());
                        one.setEmail(user.getFemail());
                    }

                    one.setDataChangeType(updateDCTEnum);
                    one.setDataChangeTypeDesc(updateDescConst);
                    one.setOpDesc(updateDescConst + opDesc_);
                    list.add(one);
                });
            }

            // Nothing to log in this section means no insert and false.
            if (null == list || list.isEmpty()) {
                return false;
            }


            StringBuilder sb = new StringBuilder();
            // Twelve columns and twelve placeholders; the parameter array below must list values
            // in exactly this order.
            sb.append("insert into ").append("t_perm_log_diff_admorgusr");
            sb.append("(fid, fperm_logid, fuser_id, fname, fnumber, fuser_name, fphone, femail, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?)");
            int size = list.size();
            // One id per row, aligned by index with list order.
            long[] ids = ID.genLongIds(size);

            List<Object[]> paramList = new ArrayList<>(size);
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                LogAdmOrgUser one = list.get(i);
                // String fields are passed through StrUtil.nullAbleStr before binding, which
                // covers users whose details were not found. The user id and type code are bound
                // as they are.
                String trueName = StrUtil.nullAbleStr(one.getTrueName());
                String userNumber = StrUtil.nullAbleStr(one.getUserNumber());
                String userName = StrUtil.nullAbleStr(one.getUserName());
                String phone = StrUtil.nullAbleStr(one.getPhone());
                String email = StrUtil.nullAbleStr(one.getEmail());
                String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
                obj = new Object[]{
                        ids[i], // fid
                        fid, // fperm_logid
                        one.getUserId(), // fuser_id
                        trueName, // fname
                        userNumber, // fnumber
                        userName, // fuser_name
                        phone, // fphone
                        email, // femail
                        opDesc, // fop_desc
                        curTime, // fcreate_time
                        one.getDataChangeType().getType(), // fdatachange_type
                        one.getDataChangeTypeDesc(), // fdatachange_type_desc
                };
                paramList.add(obj);
            }
            // 5000 一批次，日志也是log数据库的
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
            // True tells saveDiffDetailDirect that this section changed.
            return true;
        } catch (Exception e) {
            log.warn("AdminGroupPermSaveLogDiffHandler.saveDiffDetail_admOrgUser error,", e);
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }

    /**
     * Logs changes to the governed org range from the keys delAdmGrpOrg, addAdmGrpOrg and
     * updateAdmGrpOrg. Each org id is resolved to number and name through the shared orgMap, and
     * rows go to t_perm_log_diff_admorg.
     */
    private boolean saveDiffDetail_admOrg(Long fid, Map<String, Object> diffMap, Map<Long, Org> orgMap) {
        try {
            List<LogAdmOrg> list = new ArrayList<>(10);

            // 删除差异
            ObjectMapper delMapper = new ObjectMapper();
            List<AdmGrpOrg> delList = delMapper.readValue(delMapper.writeValueAsString(diffMap.get("delAdmGrpOrg")),
                    delMapper.getTypeFactory().constructParametricType(List.class, AdmGrpOrg.class));
            // Null from a missing key becomes an empty list, so that section simply adds no rows.
            delList = null == delList ? new ArrayList<>(0) : delList;

            // 新增差异
            ObjectMapper addMapper = new ObjectMapper();
            List<AdmGrpOrg> addList = addMapper.readValue(addMapper.writeValueAsString(diffMap.get("addAdmGrpOrg")),
                    addMapper.getTypeFactory().constructParametricType(List.class, AdmGrpOrg.class));
            addList = null == addList ? new ArrayList<>(0) : addList;

            // 更新差异
            ObjectMapper updateMapper = new ObjectMapper();
            List<AdmGrpOrg> updateList = updateMapper.readValue(updateMapper.writeValueAsString(diffMap.get("updateAdmGrpOrg")),
                    updateMapper.getTypeFactory().constructParametricType(List.class, AdmGrpOrg.class));
            updateList = null == updateList ? new ArrayList<>(0) : updateList;

            // 常量
            String delDescConst = ConstantsHelper.getDel();
            String addDescConst = ConstantsHelper.getAdd();
            String updateDescConst = ConstantsHelper.getUpdate();
            EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
            EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
            EnumsDataChangeType updateDCTEnum = EnumsDataChangeType.UPDATE;
            // Appended after the action text to build each row's operation description.
            String opDesc_ = ConstantsHelper.getBusiUnitRange();

            if (CollectionUtils.isNotEmpty(delList)) {
                delList.stream().forEach(x -> {
                    String admOrgNumber = "";
                    String admOrgName = "";
                    Long orgId = x.getOrgId();
                    // An org id absent from orgMap leaves number and name as empty strings, so the
                    // row keeps only the id.
                    Org org = orgMap.get(orgId);
                    if (null != org) {
                        admOrgNumber = org.getOrgNumber();
                        admOrgName = org.getOrgName();
                    }
                    // The constructor takes id, number and name in that order, and the insert
                    // later reads them back through getAdmOrgId, getAdmOrgNumber and
                    // getAdmOrgName.
                    LogAdmOrg one = new LogAdmOrg(orgId, admOrgNumber, admOrgName);
                    one.setDataChangeType(delDCTEnum);
                    one.setDataChangeTypeDesc(delDescConst);
                    one.setOpDesc(delDescConst + opDesc_);
                    list.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(addList)) {
                // Same resolution as for deletions, with the add enum and text.
                addList.stream().forEach(x -> {
                    String admOrgNumber = "";
                    String admOrgName = "";
                    Long orgId = x.getOrgId();
                    Org org = orgMap.get(orgId);
                    if (null != org) {
                        admOrgNumber = org.getOrgNumber();
                        admOrgName = org.getOrgName();
                    }
                    LogAdmOrg one = new LogAdmOrg(orgId, admOrgNumber, admOrgName);
                    one.setDataChangeType(addDCTEnum);
                    one.setDataChangeTypeDesc(addDescConst);
                    one.setOpDesc(addDescConst + opDesc_);
                    list.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(updateList)) {
                // Same resolution with the update enum and text, placed after all additions.
                updateList.stream().forEach(x -> {
                    String admOrgNumber = "";
                    String admOrgName = "";
                    Long orgId = x.getOrgId();
                    Org org = orgMap.get(orgId);
                    if (null != org) {
                        admOrgNumber = org.getOrgNumber();
                        admOrgName = org.getOrgName();
                    }
                    LogAdmOrg one = new LogAdmOrg(orgId, admOrgNumber, admOrgName);
                    one.setDataChangeType(updateDCTEnum);
                    one.setDataChangeTypeDesc(updateDescConst);
                    one.setOpDesc(updateDescConst + opDesc_);
                    list.add(one);
                });
            }

            // No governed org changes means no insert and false.
            if (null == list || list.isEmpty()) {
                return false;
            }


            StringBuilder sb = new StringBuilder();
            // Nine columns; the values of each parameter array follow this order.
            sb.append("insert into ").append("t_perm_log_diff_admorg");
            sb.append("(fid, fperm_logid, fadmorg_id, fadmorg_number, fadmorg_name, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?)");
            int size = list.size();
            // Ids are generated in one call and matched to rows by index.
            long[] ids = ID.genLongIds(size);

            List<Object[]> paramList = new ArrayList<>(size);
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                LogAdmOrg one = list.get(i);
                // Number, name and description go through StrUtil.nullAbleStr before binding,
                // while the org id is bound unchanged.
                String admOrgNumber = StrUtil.nullAbleStr(one.getAdmOrgNumber());
                String admOrgName = StrUtil.nullAbleStr(one.getAdmOrgName());
                String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
                obj = new Object[]{
                        ids[i], // fid
                        fid, // fperm_logid
                        one.getAdmOrgId(), // fadmorg_id
                        admOrgNumber, // fadmorg_number
                        admOrgName, // fadmorg_name
                        opDesc, // fop_desc
                        curTime, // fcreate_time
                        one.getDataChangeType().getType(), // fdatachange_type
                        one.getDataChangeTypeDesc(), // fdatachange_type_desc
                };
                paramList.add(obj);
            }
            // Batch insert into the log database route, using the same batch size constant as the
            // other sections.
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
            // Auto-unboxed to true, so it means the same as the other writers' success return.
            return Boolean.TRUE;
        } catch (Exception e) {
            log.warn("AdminGroupPermSaveLogDiffHandler.saveDiffDetail_admOrg error,", e);
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }

    /**
     * Logs business unit changes from the keys delAdmGrpBizUnit, addAdmGrpBizUnit and
     * updateAdmGrpBizUnit into t_perm_log_diff_busiunit. Units are resolved through the same
     * orgMap used for governed orgs.
     */
    private boolean saveDiffDetail_busiUnit(Long fid, Map<String, Object> diffMap, Map<Long, Org> orgMap) {
        try {
            List<LogBusiUnit> list = new ArrayList<>(10);

            // 删除差异
            ObjectMapper delMapper = new ObjectMapper();
            List<AdmGrpBizUnit> delList = delMapper.readValue(delMapper.writeValueAsString(diffMap.get("delAdmGrpBizUnit")),
                    delMapper.getTypeFactory().constructParametricType(List.class, AdmGrpBizUnit.class));
            // Missing keys yield null lists, which are replaced by empty ones.
            delList = null == delList ? new ArrayList<>(0) : delList;

            // 新增差异
            ObjectMapper addMapper = new ObjectMapper();
            List<AdmGrpBizUnit> addList = addMapper.readValue(addMapper.writeValueAsString(diffMap.get("addAdmGrpBizUnit")),
                    addMapper.getTypeFactory().constructParametricType(List.class, AdmGrpBizUnit.class));
            addList = null == addList ? new ArrayList<>(0) : addList;

            // 更新差异
            ObjectMapper updateMapper = new ObjectMapper();
            List<AdmGrpBizUnit> updateList = updateMapper.readValue(updateMapper.writeValueAsString(diffMap.get("updateAdmGrpBizUnit")),
                    updateMapper.getTypeFactory().constructParametricType(List.class, AdmGrpBizUnit.class));
            updateList = null == updateList ? new ArrayList<>(0) : updateList;

            // 常量
            String delDescConst = ConstantsHelper.getDel();
            String addDescConst = ConstantsHelper.getAdd();
            String updateDescConst = ConstantsHelper.getUpdate();
            EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
            EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
            EnumsDataChangeType updateDCTEnum = EnumsDataChangeType.UPDATE;
            // Shared suffix for the operation description of every row in this section.
            String opDesc_ = ConstantsHelper.getBusiUnitRange();

            if (CollectionUtils.isNotEmpty(delList)) {
                delList.stream().forEach(x -> {
                    String busiUnitNumber = "";
                    String busiUnitName = "";
                    Long orgId = x.getOrgId();
                    // A unit id not found in orgMap gets empty number and name, and the row is
                    // still written with the id.
                    Org org = orgMap.get(orgId);
                    if (null != org) {
                        busiUnitNumber = org.getOrgNumber();
                        busiUnitName = org.getOrgName();
                    }
                    // LogBusiUnit takes id, number and name positionally, and the insert reads
                    // them back as fbusiunit_id, fbusiunit_number and fbusiunit_name.
                    LogBusiUnit one = new LogBusiUnit(orgId, busiUnitNumber, busiUnitName);
                    one.setDataChangeType(delDCTEnum);
                    one.setDataChangeTypeDesc(delDescConst);
                    one.setOpDesc(delDescConst + opDesc_);
                    list.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(addList)) {
                // Same lookup as for deletions, marked as additions.
                addList.stream().forEach(x -> {
                    String busiUnitNumber = "";
                    String busiUnitName = "";
                    Long orgId = x.getOrgId();
                    Org org = orgMap.get(orgId);
                    if (null != org) {
                        busiUnitNumber = org.getOrgNumber();
                        busiUnitName = org.getOrgName();
                    }
                    LogBusiUnit one = new LogBusiUnit(orgId, busiUnitNumber, busiUnitName);
                    one.setDataChangeType(addDCTEnum);
                    one.setDataChangeTypeDesc(addDescConst);
                    one.setOpDesc(addDescConst + opDesc_);
                    list.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(updateList)) {
                // Same lookup, marked as updates and appended last.
                updateList.stream().forEach(x -> {
                    String busiUnitNumber = "";
                    String busiUnitName = "";
                    Long orgId = x.getOrgId();
                    Org org = orgMap.get(orgId);
                    if (null != org) {
                        busiUnitNumber = org.getOrgNumber();
                        busiUnitName = org.getOrgName();
                    }
                    LogBusiUnit one = new LogBusiUnit(orgId, busiUnitNumber, busiUnitName);
                    one.setDataChangeType(updateDCTEnum);
                    one.setDataChangeTypeDesc(updateDescConst);
                    one.setOpDesc(updateDescConst + opDesc_);
                    list.add(one);
                });
            }

            // Nothing changed in this section, so nothing is inserted.
            if (null == list || list.isEmpty()) {
                return false;
            }


            StringBuilder sb = new StringBuilder();
            // Nine columns and nine placeholders that must stay in the order used by the parameter
            // array.
            sb.append("insert into ").append("t_perm_log_diff_busiunit");
            sb.append("(fid, fperm_logid, fbusiunit_id, fbusiunit_number, fbusiunit_name, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?)");
            int size = list.size();
            // Ids and rows line up by index.
            long[] ids = ID.genLongIds(size);

            List<Object[]> paramList = new ArrayList<>(size);
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                LogBusiUnit one = list.get(i);
                // Null-tolerant string conversion is applied to each text column before binding.
                String busiUnitNumber = StrUtil.nullAbleStr(one.getBusiUnitNumber());
                String busiUnitName = StrUtil.nullAbleStr(one.getBusiUnitName());
                String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
                obj = new Object[]{
                        ids[i], // fid
                        fid, // fperm_logid
                        one.getBusiUnitId(), // fbusiunit_id
                        busiUnitNumber, // fbusiunit_number
                        busiUnitName, // fbusiunit_name
                        opDesc, // fop_desc
                        curTime, // fcreate_time
                        one.getDataChangeType().getType(), // fdatachange_type
                        one.getDataChangeTypeDesc(), // fdatachange_type_desc
                };
                paramList.add(obj);
            }
            // 5000 一批次，日志也是log数据库的
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
            // Signals a change in this section to saveDiffDetailDirect.
            return true;
        } catch (Exception e) {
            log.warn("AdminGroupPermSaveLogDiffHandler.saveDiffDetail_busiUnit error,", e);
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }

    private boolean saveDiffDetail_funcPerm(Long fid, Map<String, Object> diffMap,
                                            Map<String, DynamicObject> allCloudMap,
                                            Map<String, String> allAppIdNameMap,
                                            Map<String, String> entityNameMap,
                                            Map<String, String> allPermitemMap) {
        try {
            List<LogFuncPerm> list = new ArrayList<>(10);

            // 删除差异
            ObjectMapper delMapper = new ObjectMapper();
            List<AdmGrpFunperm> delList = delMapper.readValue(delMapper.writeValueAsString(diffMap.get("delAdmGrpFunperm")),
                    delMapper.getTypeFactory().constructParametricType(List.class, AdmGrpFunperm.class));
            // Null from an absent key becomes an empty list so that branch is skipped.
            delList = null == delList ? new ArrayList<>(0) : delList;

            // 新增差异
            ObjectMapper addMapper = new ObjectMapper();
            List<AdmGrpFunperm> addList = addMapper.readValue(addMapper.writeValueAsString(diffMap.get("addAdmGrpFunperm")),
                    addMapper.getTypeFactory().constructParametricType(List.class, AdmGrpFunperm.class));
            addList = null == addList ? new ArrayList<>(0) : addList;

            // 更新差异
            ObjectMapper updateMapper = new ObjectMapper();
            List<AdmGrpFunperm> updateList = updateMapper.readValue(updateMapper.writeValueAsString(diffMap.get("updateAdmGrpFunperm")),
                    updateMapper.getTypeFactory().constructParametricType(List.class, AdmGrpFunperm.class));
            updateList = null == updateList ? new ArrayList<>(0) : updateList;

            // 常量
            String delDescConst = ConstantsHelper.getDel();
            String addDescConst = ConstantsHelper.getAdd();
            String updateDescConst = ConstantsHelper.getUpdate();
            EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
            EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
            EnumsDataChangeType updateDCTEnum = EnumsDataChangeType.UPDATE;
            // Suffix appended after the action text to form each row's operation description.
            String opDesc_ = ConstantsHelper.getFuncPerm();


            if (CollectionUtils.isNotEmpty(delList)) {
                delList.stream().forEach(x -> {
                    String cloudId = "";
                    String cloudName = "";
                    String appName = "";
                    String entityName = "";
                    String permItemName = "";

                    String appId = x.getAppId();
                    // The entity is identified by its number, which serves both as the key into
                    // entityNameMap and as the fallback display name.
                    String entityId = x.getEntNum();
                    String permItemId = x.getPermItemId();

                    // Cloud data is found through the app id. An app without a cloud entry keeps
                    // empty cloud id and name.
                    DynamicObject cloudObj = allCloudMap.get(appId);
                    if (null != cloudObj) {
                        cloudId = cloudObj.getString("bizcloud.id");
                        cloudName = cloudObj.getString("bizcloud.name");
                    }
                    // Each display name falls back to a code carried by the record itself when its
                    // lookup yields nothing. For example, an app id missing from allAppIdNameMap
                    // gives appName = x.getAppNum(), and an unknown permission item shows its item
                    // number.
                    appName = StringUtils.isEmpty(allAppIdNameMap.get(appId)) ? x.getAppNum() : allAppIdNameMap.get(appId);
                    entityName = StringUtils.isEmpty(entityNameMap.get(entityId)) ? x.getEntNum() : entityNameMap.get(entityId);
                    permItemName = StringUtils.isEmpty(allPermitemMap.get(permItemId)) ? x.getPermItemNum() : allPermitemMap.get(permItemId);

                    // Both the ids and the resolved names are stored, so a row stays readable even
                    // if the lookup maps change later.
                    LogFuncPerm one = new LogFuncPerm();
                    one.setCloudId(cloudId);
                    one.setCloudName(cloudName);
                    one.setAppId(appId);
                    one.setAppName(appName);
                    one.setEntityId(entityId);
                    one.setEntityName(entityName);
                    one.setPermItemId(permItemId);
                    one.setPermItemName(permItemName);
                    one.setDataChangeType(delDCTEnum);
                    one.setDataChangeTypeDesc(delDescConst);
                    one.setOpDesc(delDescConst + opDesc_);
                    list.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(addList)) {
                // Same resolution and fallbacks as the deletion branch, with the add enum and
                // text.
                addList.stream().forEach(x -> {
                    String cloudId = "";
                    String cloudName = "";
                    String appName = "";
                    String entityName = "";
                    String permItemName = "";
                    String appId = x.getAppId();
                    String entityId = x.getEntNum();
                    String permItemId = x.getPermItemId();
                    DynamicObject cloudObj = allCloudMap.get(appId);
                    if (null != cloudObj) {
                        cloudId = cloudObj.getString("bizcloud.id");
                        cloudName = cloudObj.getString("bizcloud.name");
                    }
                    // Same fallback rule: the looked-up name if present, otherwise the record's
                    // own number.
                    appName = StringUtils.isEmpty(allAppIdNameMap.get(appId)) ? x.getAppNum() : allAppIdNameMap.get(appId);
                    entityName = StringUtils.isEmpty(entityNameMap.get(entityId)) ? x.getEntNum() : entityNameMap.get(entityId);
                    permItemName = StringUtils.isEmpty(allPermitemMap.get(permItemId)) ? x.getPermItemNum() : allPermitemMap.get(permItemId);

                    LogFuncPerm one = new LogFuncPerm();
                    one.setCloudId(cloudId);
                    one.setCloudName(cloudName);
                    one.setAppId(appId);
                    one.setAppName(appName);
                    one.setEntityId(entityId);
                    one.setEntityName(entityName);
                    one.setPermItemId(permItemId);
                    one.setPermItemName(permItemName);
                    one.setDataChangeType(addDCTEnum);
                    one.setDataChangeTypeDesc(addDescConst);
                    one.setOpDesc(addDescConst + opDesc_);
                    list.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(updateList)) {
                // Same resolution and fallbacks with the update enum and text.
                updateList.stream().forEach(x -> {
                    String cloudId = "";
                    String cloudName = "";
                    String appName = "";
                    String entityName = "";
                    String permItemName = "";
                    String appId = x.getAppId();
                    String entityId = x.getEntNum();
                    String permItemId = x.getPermItemId();
                    DynamicObject cloudObj = allCloudMap.get(appId);
                    if (null != cloudObj) {
                        cloudId = cloudObj.getString("bizcloud.id");
                        cloudName = cloudObj.getString("bizcloud.name");
                    }
                    // Fallbacks identical to the other branches, so update rows resolve names the
                    // same way.
                    appName = StringUtils.isEmpty(allAppIdNameMap.get(appId)) ? x.getAppNum() : allAppIdNameMap.get(appId);
                    entityName = StringUtils.isEmpty(entityNameMap.get(entityId)) ? x.getEntNum() : entityNameMap.get(entityId);
                    permItemName = StringUtils.isEmpty(allPermitemMap.get(permItemId)) ? x.getPermItemNum() : allPermitemMap.get(permItemId);

                    LogFuncPerm one = new LogFuncPerm();
                    one.setCloudId(cloudId);
                    one.setCloudName(cloudName);
                    one.setAppId(appId);
                    one.setAppName(appName);
                    one.setEntityId(entityId);
                    one.setEntityName(entityName);
                    one.setPermItemId(permItemId);
                    one.setPermItemName(permItemName);
                    one.setDataChangeType(updateDCTEnum);
                    one.setDataChangeTypeDesc(updateDescConst);
                    one.setOpDesc(updateDescConst + opDesc_);
                    list.add(one);
                });
            }

            // No function permission changes means no insert and false.
            if (null == list || list.isEmpty()) {
                return false;
            }


            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append("t_perm_log_diff_funcperm");
            // Fourteen columns; the parameter array below supplies values in this exact order.
            sb.append("(fid, fperm_logid, fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_id, fentity_name, fperm_item_id, fperm_item_name, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            int size = list.size();
            // One id per row, paired with list elements by index.
            long[] ids = ID.genLongIds(size);

            List<Object[]> paramList = new ArrayList<>(size);
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                LogFuncPerm one = list.get(i);
                // Every text column except the change type description passes through
                // StrUtil.nullAbleStr. The type column stores the enum's code, while the
                // description column stores its localized text.
                obj = new Object[]{
                        ids[i], // fid
                        fid, // fperm_logid
                        StrUtil.nullAbleStr(one.getCloudId()), // fcloud_id
                        StrUtil.nullAbleStr(one.getCloudName()), // fcloud_name
                        StrUtil.nullAbleStr(one.getAppId()), // fapp_id
                        StrUtil.nullAbleStr(one.getAppName()), // fapp_name
                        StrUtil.nullAbleStr(one.getEntityId()), // fentity_id
                        StrUtil.nullAbleStr(one.getEntityName()), // fentity_name
                        StrUtil.nullAbleStr(one.getPermItemId()), // fperm_item_id
                        StrUtil.nullAbleStr(one.getPermItemName()), // fperm_item_name
                        StrUtil.nullAbleStr(one.getOpDesc()), // fop_desc
                        curTime, // fcreate_time
                        one.getDataChangeType().getType(), // fdatachange_type
                        one.getDataChangeTypeDesc(), // fdatachange_type_desc
                };
                paramList.add(obj);
            }
            // 5000 一批次，日志也是log数据库的
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
            // True marks this section as changed for saveDiffDetailDirect.
            return true;
        } catch (Exception e) {
            log.warn("AdminGroupPermSaveLogDiffHandler.saveDiffDetail_funcPerm error,", e);
            // Wrapped as a KDBizException with code "0" so that saveLogDiff records the original
            // message as the diff status.
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }

}
