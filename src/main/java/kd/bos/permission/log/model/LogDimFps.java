/*
 * Works out which user field-permission scheme assignments were removed or added between two
 * snapshots and writes one log row per changed assignment to the t_perm_log_diff_dimfps table.
 * logCompare builds a map holding a "del" list and an "add" list, and saveDimFpsDiff takes that
 * map back in. saveDimFpsDiff tags each entry with its change type and operation text and groups
 * the entries by dimension type. It then looks up dimension, scheme, cloud, app and entity names,
 * and batch-inserts the rows on the log database route.
 */
package kd.bos.permission.log.model;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FieldPermSchemeHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.cache.util.ListUtil;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.model.perm.FieldPermScheme;
import kd.bos.permission.model.perm.PermCtrlType;
import kd.bos.permission.model.perm.UserFieldPermScheme;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;

public class LogDimFps implements Serializable {

  private static final long serialVersionUID = -6259981182005987805L;
  private static final Log log = LogFactory.getLog(LogDimFps.class);
  private static ThreadPool pool =
      ThreadPools.newFixedThreadPool("Permission_LogDimFps_Pool", 1);

  /**
   * A null set is treated as empty. Both sets are copied into lists so ListUtil.removeAll can work
   * on them. The returned map uses the exact keys "del" and "add" that saveDimFpsDiff reads.
   */
  public static Map<String, Object> logCompare(Set<UserFieldPermScheme> preSet,
      Set<UserFieldPermScheme> afterSet) {
    preSet = null == preSet ? new HashSet<>(1) : preSet;
    afterSet = null == afterSet ? new HashSet<>(1) : afterSet;
    Map<String, Object> map = new HashMap<>(2);
    List<UserFieldPermScheme> pre = new ArrayList<>(preSet);
    List<UserFieldPermScheme> after = new ArrayList<>(afterSet);
    // 删除
    List<UserFieldPermScheme> delList = ListUtil.removeAll(pre, after);
    // 增加
    List<UserFieldPermScheme> addList = ListUtil.removeAll(after, pre);
    map.put("del", delList);
    map.put("add", addList);
    return map;
  }

  /**
   * Returns false without writing anything when the map is empty or both lists are empty, and true
   * only after the insert call returns. paraMap must supply the lookup maps and the two include
   * descriptions read below. Any exception is logged and rethrown as a KDBizException that carries
   * the original message.
   */
  public static boolean saveDimFpsDiff(Long fid, Map<String, Object> diffDimFpsMap,
      String langStr, Map<String, Object> paraMap) throws Exception {
    boolean isOk = false;
    try {
      if (CollectionUtils.isEmpty(diffDimFpsMap)) {
        return isOk;
      }
      // 删除对象反序列化
      ObjectMapper delUserDimFpsObjMapper = new ObjectMapper();
      // Writing the value out as JSON and reading it back turns whatever form the "del" value
      // arrived in, such as a list of plain maps, into typed UserFieldPermScheme objects. A
      // missing key serializes to "null" and reads back as null, which the next line replaces with
      // an empty list.
      List<UserFieldPermScheme> delUserDimFpsList = delUserDimFpsObjMapper.readValue(
          delUserDimFpsObjMapper.writeValueAsString(diffDimFpsMap.get("del")),
          delUserDimFpsObjMapper.getTypeFactory()
              .constructParametricType(List.class, UserFieldPermScheme.class));
      delUserDimFpsList = null == delUserDimFpsList ? new ArrayList<>(0) : delUserDimFpsList;
      // 添加对象反序列化
      ObjectMapper addUserDimFpsObjMapper = new ObjectMapper();
      List<UserFieldPermScheme> addUserDimFpsList = addUserDimFpsObjMapper.readValue(
          addUserDimFpsObjMapper.writeValueAsString(diffDimFpsMap.get("add")),
          addUserDimFpsObjMapper.getTypeFactory()
              .constructParametricType(List.class, UserFieldPermScheme.class));
      addUserDimFpsList = null == addUserDimFpsList ? new ArrayList<>(0) : addUserDimFpsList;
      if (CollectionUtils.isEmpty(delUserDimFpsList) && CollectionUtils.isEmpty(addUserDimFpsList)) {
        return isOk;
      }
      String delDescConst = ConstantsHelper.getDel();
      String addDescConst = ConstantsHelper.getAdd();
      EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
      EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
      String opDesc_ = ConstantsHelper.getFps();
      String opSeneitiveDesc_ = ConstantsHelper.getFpsSensitive();
      // key:维度类型；  value：用户字段权限方案
      Map<String, Set<UserFieldPermScheme>> dimTypeUserFpsSetMap = new HashMap<>(8);
      // key:维度类型；  value：用户字段权限方案涉及的维度id
      Map<String, Set<Long>> dimTypeDimIdSetMap = new HashMap<>(8);
      // 涉及的字段权限方案id
      Set<Long> fpsIdSet = new HashSet<>(8);
      // Each entry is grouped by dimension type, and its dimension id is collected so each type
      // needs only one dimension lookup. Its scheme id also goes into one shared lookup. The entry
      // is changed in place so that it carries the change type and operation text written into its
      // row later.
      for (UserFieldPermScheme one : delUserDimFpsList) {
        dimTypeUserFpsSetMap.computeIfAbsent(one.getDimType(), k -> new HashSet<>(8)).add(one);
        dimTypeDimIdSetMap.computeIfAbsent(one.getDimType(), k -> new HashSet<>(8))
            .add(one.getDimId());
        fpsIdSet.add(one.getId());
        one.setDataChangeType(delDCTEnum);
        one.setDataChangeTypeDesc(delDescConst);
        String sensitive = one.getSensitive();
        // Only a sensitive value of exactly "1" picks the sensitive suffix. For example, a deleted
        // entry with sensitive "1" gets the delete text followed by the sensitive scheme text,
        // while null or "0" gets the plain scheme text.
        String opDescSuffix = StringUtils.isNotEmpty(sensitive) && Objects.equals("1", sensitive) ?
            opSeneitiveDesc_ : opDesc_;
        one.setOpDesc(delDescConst + opDescSuffix);
      }
      for (UserFieldPermScheme one : addUserDimFpsList) {
        dimTypeUserFpsSetMap.computeIfAbsent(one.getDimType(), k -> new HashSet<>(8)).add(one);
        dimTypeDimIdSetMap.computeIfAbsent(one.getDimType(), k -> new HashSet<>(8))
            .add(one.getDimId());
        fpsIdSet.add(one.getId());
        one.setDataChangeType(addDCTEnum);
        one.setDataChangeTypeDesc(addDescConst);
        String sensitive = one.getSensitive();
        String opDescSuffix = StringUtils.isNotEmpty(sensitive) && Objects.equals("1", sensitive) ?
            opSeneitiveDesc_ : opDesc_;
        one.setOpDesc(addDescConst + opDescSuffix);
      }
      if (null == dimTypeUserFpsSetMap || dimTypeUserFpsSetMap.isEmpty() || null == fpsIdSet
          || fpsIdSet.isEmpty()) {
        return isOk;
      }
      // A scheme id that is not found here gives that row an empty scheme name further down.
      Map<Long, FieldPermScheme> fpsMap = FieldPermSchemeHelper.getFpsMap(fpsIdSet);
      Map<String, DynamicObject> allCloudMap = (Map<String, DynamicObject>) paraMap.get("allCloudMap");
      Map<String, String> allAppIdNameMap = (Map<String, String>) paraMap.get("allAppIdNameMap");
      Map<String, String> entityNameMap = (Map<String, String>) paraMap.get("entityNameMap");
      Map<String, PermCtrlType> entPermCtrlTypeMap = (Map<String, PermCtrlType>) paraMap.get(
          "entPermCtrlTypeMap");
      String includeDesc = (String) paraMap.get("includeDesc");
      String notIncludeDesc = (String) paraMap.get("notIncludeDesc");
      // One id is generated for each entry across both lists. The counter i takes the next id for
      // each row actually built, so skipped groups leave ids unused but never overrun the array.
      int size = delUserDimFpsList.size() + addUserDimFpsList.size();
      long[] ids = ID.genLongIds(size);
      List<Object[]> paramList = new ArrayList<>(size);
      // 日志时间
      LocalDateTime curTime = LocalDateTime.now();
      // These holders are reused across iterations. The fields that are only set conditionally
      // (dimName, dimNumber, cloudName) are reset for each entry so values do not carry over from
      // the previous row.
      Object[] obj = null;
      String cloudId = "", cloudName = "", appName = "", entityName = "", fpsName = "",
          includeSubDesc = "", dimTypeDesc = "", dimName = "", dimNumber = "";
      int i = 0;
      for (Map.Entry<String, Set<UserFieldPermScheme>> dimTypeUserFpsSet : dimTypeUserFpsSetMap.entrySet()) {
        String dimType = dimTypeUserFpsSet.getKey();
        Set<UserFieldPermScheme> value = dimTypeUserFpsSet.getValue();
        if (StringUtils.isEmpty(dimType) || null == value || value.isEmpty()) {
          continue;
        }
        Map<Long, Dim> dimMap = IsoDimHelper.getDimMap(
            new ArrayList<>(dimTypeDimIdSetMap.get(dimType)), dimType);
        // Permission control types are keyed by dimension type. An unknown type is logged with a
        // single space as its description.
        PermCtrlType permCtrlType = entPermCtrlTypeMap.get(dimType);
        dimTypeDesc = null == permCtrlType ? " " : permCtrlType.getName();
        for (UserFieldPermScheme x : value) {
          Long dimId = x.getDimId();
          Dim dim = dimMap.get(dimId);
          dimName = "";
          dimNumber = "";
          if (null != dim) {
            dimName = dim.getDimName();
            dimNumber = dim.getDimNumber();
          }
          String appId = x.getAppId();
          String entityNumber = x.getEntityNumber();
          // The entry's own cloud id is the fallback. When allCloudMap has a record for the app,
          // that record's cloud id and name replace it.
          cloudId = x.getCloudId();
          cloudName = "";
          DynamicObject cloud = allCloudMap.get(appId);
          if (null != cloud) {
            cloudId = cloud.getString("bizcloud.id");
            cloudName = cloud.getString("bizcloud.name");
          }
          appName = allAppIdNameMap.get(appId);
          entityName = entityNameMap.get(entityNumber);
          Long fpsId = x.getId();
          FieldPermScheme fieldPermScheme = fpsMap.get(fpsId);
          fpsName = null == fieldPermScheme ? "" : fieldPermScheme.getName();
          String includeSub = StrUtil.nullAbleStr(x.getIncludeSub());
          // An includeSub value of "1" gives includeDesc, any other non-empty value gives
          // notIncludeDesc, and an empty or null value gives an empty description.
          includeSubDesc =
              StringUtils.isEmpty(includeSub) ? "" : "1".equals(includeSub) ? includeDesc
                  : notIncludeDesc;
          // The 22 values must stay in the same order as the 22 columns in the insert statement
          // below. Adding or moving a column means changing both places together.
          obj = new Object[]{
              ids[i], fid, cloudId, cloudName, appId, appName, entityNumber, entityName, fpsId,
              fpsName, StrUtil.nullAbleStr(x.getSensitive()), dimId, dimNumber, dimName,
              includeSub, includeSubDesc, dimType, dimTypeDesc, x.getOpDesc(), curTime,
              x.getDataChangeType().getType(), x.getDataChangeTypeDesc()};
          paramList.add(obj);
          i++;
        }
      }
      StringBuilder sb = new StringBuilder();
      sb.append("insert into ").append("t_perm_log_diff_dimfps");
      sb.append(
          "(fid, fperm_logid, fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_num, fentity_name, ffpschemeid, ffpschemename, fsensitive, fdim_id, fdim_number, fdim_name, finclude_suborg, finclude_suborg_desc, fdimtype, fdimtypedesc, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
      sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
      // Every row built above is sent in a single batch on DBRoute.log, so the diff is stored in
      // the log database rather than the business one.
      SqlUtil.syncInsert(paramList, sb.toString(), null, DBRoute.log, true);
      // Reached only when every step above completed without an exception, so true means the rows
      // were submitted for insert.
      isOk = true;
    } catch (Exception e) {
      log.error("LogDimFps.saveDimFpsDiff error", e);
      throw new KDBizException(new ErrorCode("0", e.getMessage()));
    }
    return isOk;
  }

}
