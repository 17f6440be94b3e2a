/*
 * Computes which per-user, per-dimension function permission records were removed or added between
 * a before and an after snapshot, and writes those differences to the t_perm_log_diff_dimfunc
 * table. logCompareMutiThread groups dimension ids by dimension type, hands the matching records
 * to logCompare through tasks on a shared pool of four threads, and merges each task's del and add
 * lists. logCompare tags each difference with its change type and descriptions. save2DB then
 * resolves cloud, app, entity, permission item, dimension and user names from batched lookups and
 * inserts one row per record. Records need a change type before save2DB runs, because it reads the
 * type that logCompare sets.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.ListUtil;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.model.common.DimPermItem;
import kd.bos.permission.model.perm.PermCtrlType;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;

/**
 * @description 权限-日志-日志对比-单个业务单元下单个权限项下功能权限控制-记录
 */
public class LogDimFunc extends DimPermItem implements Serializable {

    private static final long serialVersionUID = 329906770577674420L;
    private static final Log log = LogFactory.getLog(LogDimFunc.class);

    /**
     * 异步多线程
     */
    private static ThreadPool pool = ThreadPools.newFixedThreadPool("Permission_LogDimFunc_Pool", 4);

    @ApiParam("用户id::LogDimFunc_1::bos-permission-log")
    private Long userId;

    @ApiParam("姓名::LogDimFunc_2::bos-permission-log")
    private String trueName;

    @ApiParam("工号::LogDimFunc_3::bos-permission-log")
    private String userNumber;

    @ApiParam("用户名::LogDimFunc_4::bos-permission-log")
    private String userName;

    /**
     * Equality is the superclass check plus userId and userNumber; trueName and userName are left
     * out, so two records that differ only in those fields are equal. getClass is used instead of
     * instanceof, so a subclass instance never equals a LogDimFunc.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        LogDimFunc that = (LogDimFunc) o;
        return Objects.equals(userId, that.userId) &&
                Objects.equals(userNumber, that.userNumber);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, which keeps equal records on the same hash.
        return Objects.hash(super.hashCode(), userId, userNumber);
    }

    /**
     * @param preList   before数据
     * @param afterList after数据
     * @return 返回 deleteList和addList
     * @description 日志对比抽取出不同的部分(多线程版本)
     */
    public static Map<String, Object> logCompareMutiThread(List<LogDimFunc> preList, List<LogDimFunc> afterList) {
        // 返回结果，del：删除记录，add：增加记录
        Map<String, Object> map = new HashMap<>(3);
        // Both lists are created up front, so even an empty input returns a map that holds both
        // keys with empty lists. The lists are LinkedLists, and results are appended to them as
        // each task finishes.
        map.put("del", new LinkedList<LogDimFunc>());
        map.put("add", new LinkedList<LogDimFunc>());
        try {
            // 同一个权限项中不同控制维度信息
            // 再根据维度分离出来维度组中，list中不同的维度数据
            Map<String, Set<Long>> dimTypeDimIdSetMap = new HashMap<>(8);
            // Both snapshots feed one map from dimension type to the distinct dimIds seen on
            // either side, so an id present only before or only after is still compared. Example:
            // pre (org,1),(org,2) and after (org,2),(org,3) give org → {1,2,3}.
            for (LogDimFunc one : preList) {
                dimTypeDimIdSetMap.computeIfAbsent(one.getDimType(), k -> new HashSet<>(8)).add(one.getDimId());
            }
            for (LogDimFunc one : afterList) {
                dimTypeDimIdSetMap.computeIfAbsent(one.getDimType(), k -> new HashSet<>(8)).add(one.getDimId());
            }
            // The map can only be empty when both input lists are empty, and the caller then gets
            // two empty lists.
            if (null == dimTypeDimIdSetMap || dimTypeDimIdSetMap.isEmpty()) {
                return map;
            }
            List<LogDimFunc> del = (List<LogDimFunc>) map.get("del");
            List<LogDimFunc> add = (List<LogDimFunc>) map.get("add");
            for (Map.Entry<String, Set<Long>> dimTypeDimIdSet : dimTypeDimIdSetMap.entrySet()) {
                Set<Long> dimIdSet = dimTypeDimIdSet.getValue();
                Iterator<Long> iterator = dimIdSet.iterator();
                int i = 0;
                int oneThreadDeal = 1;
                List<Long> list = new ArrayList<>(oneThreadDeal);
                List<Future> futureList = new ArrayList<>(dimIdSet.size());
                while (iterator.hasNext()) {
                    Long dimId = iterator.next();
                    list.add(dimId);
                    if (i % oneThreadDeal != 0) {
                        List<Long> oneThreadList = list;
                        List<LogDimFunc> oneThreadPreList = preList.stream().filter(ldf -> oneThreadList.contains(ldf.getDimId())).collect(Collectors.toList());
                        List<LogDimFunc> oneThreadAfterList = afterList.stream().filter(ldf -> oneThreadList.contains(ldf.getDimId())).collect(Collectors.toList());
                        futureList.add(pool.submit(diff(oneThreadPreList, oneThreadAfterList)));
                        // The filtered lists were collected eagerly, so clearing list here does
                        // not change the records the submitted task works on.
                        list.clear();
                    }
                    i++;
                }
                // Submits one task with the records from either snapshot whose dimId is in list.
                // The filter matches on dimId alone.
                if (!CollectionUtils.isEmpty(list)) {
                    List<Long> oneThreadList = list;
                    List<LogDimFunc> oneThreadPreList = preList.stream().filter(ldd -> oneThreadList.contains(ldd.getDimId())).collect(Collectors.toList());
                    List<LogDimFunc> oneThreadAfterList = afterList.stream().filter(ldd -> oneThreadList.contains(ldd.getDimId())).collect(Collectors.toList());
                    futureList.add(pool.submit(diff(oneThreadPreList, oneThreadAfterList)));
                }
                if (!CollectionUtils.isEmpty(futureList)) {
                    // Waits on each task in submission order. The first failure logs both
                    // snapshots and aborts the comparison, and the results of the remaining tasks
                    // are not merged.
                    for (Future<Map<String, List<LogDimFunc>>> future : futureList) {
                        try {
                            Map<String, List<LogDimFunc>> futureMap = future.get();
                            List<LogDimFunc> futureDel = futureMap.get("del");
                            List<LogDimFunc> futureAdd = futureMap.get("add");
                            del.addAll(futureDel);
                            add.addAll(futureAdd);
                        } catch (Exception e) {
                            log.error("LogDimFunc.logCompareMutiThread --> error, preList:{}, afterList:{}", preList, afterList, e);
                            throw new KDBizException(new ErrorCode("0", e.getMessage()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged again and rethrown as a new KDBizException with error code "0"
            // and the original message, including the KDBizException thrown in the loop above.
            log.error("LogDimFunc.logCompareMutiThread --> error, preList:{}, afterList:{}", preList, afterList, e);
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
        return map;
    }

    /**
     * @param preList   before数据
     * @param afterList after数据
     * @description 相同维度下的比对
     */
    private static Callable<Map<String, List<LogDimFunc>>> diff(List<LogDimFunc> preList, List<LogDimFunc> afterList) {
        // Returns a task instead of running the comparison, so logCompare runs on a pool thread
        // once the task is submitted. A failure is logged with both lists and rethrown, and it
        // reaches the caller wrapped in an ExecutionException from Future.get.
        return new Callable<Map<String, List<LogDimFunc>>>() {

            @Override
            public Map<String, List<LogDimFunc>> call() throws Exception {
                Map<String, List<LogDimFunc>> map = null;
                try {
                    map = logCompare(preList, afterList);
                } catch (Exception ex) {
                    log.error("LogDimFunc.diff --> error, preList:{}, afterList:{}", preList, afterList, ex);
                    throw new KDBizException(new ErrorCode("0", ex.getMessage()));
                }
                return map;
            }

        };
    }

    /**
     * @param preList   before数据
     * @param afterList after数据
     * @return deleteList和addList
     * @description 日志对比抽取出不同的部分，相同维度下的比对
     */
    public static Map<String, List<LogDimFunc>> logCompare(List<LogDimFunc> preList, List<LogDimFunc> afterList) {
        // delList is ListUtil.removeAll(preList, afterList) and addList is the same call with the
        // arguments swapped. The argument order alone decides whether an item is reported as
        // deleted or added.
        Map<String, List<LogDimFunc>> map = new HashMap<>(2);
        // 删除项
        List<LogDimFunc> delList = ListUtil.removeAll(preList, afterList);
        // 新增项
        List<LogDimFunc> addList = ListUtil.removeAll(afterList, preList);

        // 删除项，字段赋值，删除
        String dimFuncDelDesc = ConstantsHelper.getDel();
        EnumsDataChangeType delDFC = EnumsDataChangeType.DEL;

        // 功能权限
        String funcPermDesc = ConstantsHelper.getFuncPerm();

        // 删除
        String delOpDesc = dimFuncDelDesc + funcPermDesc;
        // Deleted records are stamped in place with DEL, with the delete label as the change-type
        // description. Their operation description is the delete label followed by the
        // function-permission label, with no separator.
        delList.stream().forEach(ldf -> {
            ldf.setOpDesc(delOpDesc);
            ldf.setDataChangeType(delDFC);
            ldf.setDataChangeTypeDesc(dimFuncDelDesc);
        });

        // 添加项，字段赋值，新增
        String dimFuncAddDesc = ConstantsHelper.getAdd();
        EnumsDataChangeType addDFC = EnumsDataChangeType.ADD;

        // 新增
        String addOpDesc = dimFuncAddDesc + funcPermDesc;
        // Added records are stamped the same way with ADD and the add label.
        addList.stream().forEach(ldf -> {
            ldf.setOpDesc(addOpDesc);
            ldf.setDataChangeType(addDFC);
            ldf.setDataChangeTypeDesc(dimFuncAddDesc);
        });
        // logCompareMutiThread reads the results back under the keys "del" and "add".
        map.put("del", delList);
        map.put("add", addList);
        return map;
    }

    /**
     * @param diffList 差异数据
     * @param fid      权限日志id
     * @description 存入到db库中
     */
    public static void save2DB(List<LogDimFunc> diffList, Long fid) {
        // Passing null makes the three-argument overload load every lookup map itself on each
        // call.
        save2DB(diffList, fid, null);
    }

    /**
     * @param diffList 差异数据
     * @param fid      权限日志id
     * @param paraMap  预加载数据，批量插入可重复用
     * @description 存入到db库中
     */
    public static void save2DB(List<LogDimFunc> diffList, Long fid, Map<String, Object> paraMap) {
        // 控制维度-记录
        Map<String, List<LogDimFunc>> dimTypeRecordMap = new HashMap<>(8);
        // 用户id-Set
        Set<Long> userIdSet = new HashSet<>(8);
        // Groups records by dimension type so dimension names can be fetched once per type. It
        // also gathers the distinct user ids for a single batched user lookup.
        for (LogDimFunc logDimFunc : diffList) {
            userIdSet.add(logDimFunc.getUserId());
            dimTypeRecordMap.computeIfAbsent(logDimFunc.getDimType(), k ->
                    new ArrayList<>(10)).add(logDimFunc);
        }
        // The map is only empty when diffList is empty, so an empty list triggers no lookups and
        // no insert.
        if (null == dimTypeRecordMap || dimTypeRecordMap.isEmpty()) {
            return;
        }
        // 若入参为空，则说明那边的数据没有重复用，第一次进入
        if (null == paraMap) {
            // A caller-supplied paraMap is used as it is and must hold all seven keys filled
            // below, or the first lookup on a missing map fails. Entity names are loaded in the
            // current request's language.
            paraMap = new HashMap<>(8);
            // 应用id-所属云
            paraMap.put("allCloudMap", AppHelper.getAllCloudMap());
            // 应用id-名称
            paraMap.put("allAppIdNameMap", AppHelper.getAllAppIdNameMap());
            // 业务实体标识-名称
            paraMap.put("entityNameMap", FormHelper.getAllEntityNameMap(RequestContext.get().getLang().name()));
            // 权限项id-名称
            paraMap.put("allPermItemMap", PermItemHelper.getAllPermItemIdNameMap());
            // 业务实体-权控类型
            paraMap.put("entPermCtrlTypeMap", IsoDimHelper.getEntPermCtrlTypeMap(null));
            // 包含
            paraMap.put("includeDesc", ConstantsHelper.getInclude());
            // 不包含
            paraMap.put("notIncludeDesc", ConstantsHelper.getNotInclude());
        }

        Map<String, DynamicObject> allCloudMap = (Map<String, DynamicObject>) paraMap.get("allCloudMap");
        Map<String, String> allAppIdNameMap = (Map<String, String>) paraMap.get("allAppIdNameMap");
        Map<String, String> entityNameMap = (Map<String, String>) paraMap.get("entityNameMap");
        Map<String, String> allPermItemMap = (Map<String, String>) paraMap.get("allPermItemMap");
        Map<String, PermCtrlType> entPermCtrlTypeMap = (Map<String, PermCtrlType>) paraMap.get("entPermCtrlTypeMap");

        // Fetches all users in the batch with one call, keyed by user id.
        Map<Long, User> userInfoMap = UserHelper.getUserInfoMapByIds(userIdSet, null);

        String includeDesc = (String) paraMap.get("includeDesc");
        String notIncludeDesc = (String) paraMap.get("notIncludeDesc");

        StringBuilder sb = new StringBuilder();
        // The 25 columns, the 25 placeholders and the values array built per record must stay in
        // the same order. Adding a column means changing all three.
        sb.append("insert into ").append("t_perm_log_diff_dimfunc");
        sb.append("(fid, fperm_logid, fuser_id, fuser_name, fuser_number, fuser_username, fcloud_id, fcloud_name, fapp_id, fapp_name, " +
                "fentity_id, fentity_name, fperm_item_id, fperm_item_name, fdim_id, fdim_number, " +
                "fdim_name, finclude_suborg, finclude_suborg_desc, fdimtype, fdimtypedesc, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
        // & 25个字段
        sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        int size = diffList.size();
        // One id is generated per input record up front, and ids are taken by index i as rows are
        // built. Records skipped for an empty dimension type leave their ids unused.
        long[] ids = ID.genLongIds(size);
        List<Object[]> paramList = new ArrayList<Object[]>(size);
        // A single timestamp is shared by every row inserted in this call.
        LocalDateTime curTime = LocalDateTime.now();
        // These working variables are declared once and reassigned per record. The ones filled
        // conditionally are reset to empty strings on each iteration, so a record with no match
        // does not inherit the previous record's values.
        Object[] obj = null;
        String cloudId = "";
        String cloudName = "";
        String appName = "";
        String entityName = "";
        String permItemName = "";
        String includesuborgDesc = "";
        String dimTypeDesc = "";
        String dimName = "";
        String dimNumber = "";
        String trueName = "";
        String userNumber = "";
        String userName = "";
        int i = 0;
        for (Map.Entry<String, List<LogDimFunc>> dimTypeRecord : dimTypeRecordMap.entrySet()) {
            String dimType = dimTypeRecord.getKey();
            List<LogDimFunc> recordList = dimTypeRecord.getValue();
            // Skips groups with a null or empty dimension type. recordList is never empty here,
            // because computeIfAbsent always adds the record that created the group.
            if (StringUtils.isEmpty(dimType) || null == recordList || recordList.isEmpty()) {
                continue;
            }
            // 去重出Set<dimId>
            Set<Long> dimIdSet = recordList.stream().map(DimPermItem::getDimId).collect(Collectors.toSet());
            // 用于批量获取维度名、维度编号
            Map<Long, Dim> dimMap = IsoDimHelper.getDimMap(new ArrayList<>(dimIdSet), dimType);
            for (LogDimFunc one : recordList) {
                String appId = one.getAppId();
                String entityId = one.getEntityId();
                String permItemId = one.getPermItemId();
                // The cloud is found by app id, and its id and name are read from the bizcloud
                // fields. An app with no cloud entry gets empty strings.
                DynamicObject cloudObj = allCloudMap.get(appId);
                cloudId = "";
                cloudName = "";
                if (null != cloudObj) {
                    cloudId = cloudObj.getString("bizcloud.id");
                    cloudName = cloudObj.getString("bizcloud.name");
                }
                appName = allAppIdNameMap.get(appId);
                entityName = entityNameMap.get(entityId);
                permItemName = allPermItemMap.get(permItemId);

                // 包含下级组织处理
                String includesuborg = one.getIncludesuborg();
                // A value of "1" maps to the include label, any other non-empty value such as "0"
                // maps to the not-include label, and null or empty maps to an empty string.
                includesuborgDesc = StringUtils.isEmpty(includesuborg) ? "" : "1".equals(includesuborg) ? includeDesc : notIncludeDesc;

                // 业务实体-权控类型处理
                PermCtrlType permCtrlType = entPermCtrlTypeMap.get(dimType);
                // The control type is looked up by the group's dimension type. When none is found,
                // a single space is written instead of an empty string.
                dimTypeDesc = null == permCtrlType ? " " : permCtrlType.getName();

                // 处理维度名、维度编码
                Long dimId = one.getDimId();
                Dim dim = dimMap.get(dimId);
                dimName = "";
                dimNumber = "";
                if (null != dim) {
                    dimName = dim.getDimName();
                    dimNumber = dim.getDimNumber();
                }

                // 根据userIdOne处理姓名、工号、用户名
                Long userIdOne = one.getUserId();
                // A user id missing from the lookup leaves the name, number and username columns
                // as empty strings.
                User user = userInfoMap.get(userIdOne);
                trueName = "";
                userNumber = "";
                userName = "";
                if (null != user) {
                    trueName = StrUtil.nullAbleStr(user.getFtruename());
                    userNumber = StrUtil.nullAbleStr(user.getFnumber());
                    userName = StrUtil.nullAbleStr(user.getFusername());
                }

                // Values are in column order. The change type must already be set on each record,
                // as logCompare does, or getType() throws a NullPointerException.
                obj = new Object[]{
                        ids[i],
                        fid,
                        userIdOne,
                        trueName,
                        userNumber,
                        userName,
                        StrUtil.nullAbleStr(cloudId),
                        StrUtil.nullAbleStr(cloudName),
                        StrUtil.nullAbleStr(appId),
                        StrUtil.nullAbleStr(appName),
                        StrUtil.nullAbleStr(entityId),
                        StrUtil.nullAbleStr(entityName),
                        StrUtil.nullAbleStr(permItemId),
                        StrUtil.nullAbleStr(permItemName),
                        dimId,
                        StrUtil.nullAbleStr(dimNumber),
                        StrUtil.nullAbleStr(dimName),
                        StrUtil.nullAbleStr(includesuborg),
                        StrUtil.nullAbleStr(includesuborgDesc),
                        StrUtil.nullAbleStr(one.getDimType()),
                        StrUtil.nullAbleStr(dimTypeDesc),
                        StrUtil.nullAbleStr(one.getOpDesc()),
                        curTime,
                        one.getDataChangeType().getType(),
                        one.getDataChangeTypeDesc()
                };
                paramList.add(obj);
                i++;
            }
        }
        // Inserts every row into the log database route in batches sized by
        // PermHelperConst.SQL_INSERT_BATCH_NUM_5000.
        SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Not part of equals or hashCode. save2DB writes the name from the user lookup, not from this
     * field.
     */
    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    /**
     * Part of equals and hashCode. save2DB still writes the number from the user lookup, not from
     * this field.
     */
    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
