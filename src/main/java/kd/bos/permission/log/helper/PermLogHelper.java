/*
 * Builds the request object for a permission operation log from a parameter map, falling back to
 * defaults given by the caller for each field that is empty. Null is returned, and nothing is
 * built, when PermCommonUtil reports permission logging as disabled or when the map lacks the
 * "ENTSAVE_PERMLOG" flag set to "1". Otherwise the business type, app, cloud, operation details,
 * time, client type and IP are filled in from the log service, the app metadata and the current
 * request context.
 */
package kd.bos.permission.log.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.permission.log.model.PermLogBusiType;
import kd.bos.permission.log.service.PermLogService;
import kd.bos.permission.model.perm.req.PermLogReq;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class PermLogHelper {

    /**
     * Logger for errors caught while the request is built; such errors make the method return
     * null.
     */
    private static Log log = LogFactory.getLog(PermLogHelper.class);

    /**
     * 描述: 封装操作日志DTO数据
     *
     * @param paramMap              操作参数
     * @param defaultFormFlag   默认表单标识(缺省时)
     * @param defaultPermlogBusitype  默认业务标识(缺省时)
     * @param defaultOp             默认操作类型(缺省时)               
     * @param defaultOpbtn          默认按钮标识(缺省时)     
     * @param defaultPermlogInterfacemethod  默认接口方法(缺省时)
     * @return PermLogReq
     */
    public static PermLogReq wrapOperPermLogReq(Map<String, String> paramMap, String defaultFormFlag,
                                                               String defaultPermlogBusitype,
                                                               String defaultOp, String defaultOpbtn,
                                                               String defaultPermlogInterfacemethod) {
        // Any exception thrown while building is logged and turned into a null return, so callers
        // must treat null as "no log".
        try {
            if(!PermCommonUtil.isEnablePermLog()) {
                return null;
            }
            // A null map is replaced by an empty one, so every field takes its default and the
            // save-flag check then returns null.
            paramMap = (null == paramMap) ? new HashMap<>(0) : paramMap;
            //1、获取基础参数
            String entSavePermLog = StringUtils.isEmpty(paramMap.get("ENTSAVE_PERMLOG")) ? "" : paramMap.get("ENTSAVE_PERMLOG");
            String formNum = StringUtils.isEmpty(paramMap.get("permlog_formnum")) ? defaultFormFlag : paramMap.get("permlog_formnum");
            String permlogBusitype  = StringUtils.isEmpty(paramMap.get("permlog_busitype")) ? defaultPermlogBusitype  : paramMap.get("permlog_busitype");
            String op  = StringUtils.isEmpty(paramMap.get("permlog_op")) ? defaultOp  : paramMap.get("permlog_op");
            String opbtn  = StringUtils.isEmpty(paramMap.get("permlog_opbtn")) ? defaultOpbtn  : paramMap.get("permlog_opbtn");
            String interfacemethod  = StringUtils.isEmpty(paramMap.get("permlog_interfacemethod")) ? defaultPermlogInterfacemethod  : paramMap.get("permlog_interfacemethod");
            // The defaults are resolved before this check, but unless the flag is exactly "1"
            // nothing is used and null is returned.
            if(!Objects.equals("1", entSavePermLog)) {
                // 权限菜单操作日志未开启
                return null;
            } 
            
            PermLogReq permLogReq = new PermLogReq();
            //2、获取权限日志业务类型实体
            PermLogBusiType permLogBusiType = PermLogService.getPermLogBusiType(permlogBusitype);
            // An unknown business type leaves both the source and the type as empty strings rather
            // than null.
            permLogReq.setBusiFrom(null == permLogBusiType ? "" : permLogBusiType.getBusiTypeDesc());
            permLogReq.setBusiType(null == permLogBusiType ? "" : permLogBusiType.getBusiType());
            permLogReq.setFormIdentity(formNum);
            //3、获取应用标识
            String curAppId = AppHelper.getCurAppId(formNum, paramMap.get("currbizappid"));
            permLogReq.setAppId(curAppId);
            //4、取云
            String cloudId = AppHelper.getMetaAppInfo(curAppId).getCloudId();
            permLogReq.setCloudId(cloudId);
            //设置op、opbtn、interfacemethod
            permLogReq.setOp(op);
            permLogReq.setOpbtn(opbtn);
            permLogReq.setInterfaceMethod(interfacemethod);
            permLogReq.setQueryFL(true);//默认查询分录信息
            //操作时间
            permLogReq.setOperTime(TimeServiceHelper.now());
            //客户端类型
            permLogReq.setClientType(RequestContext.get().getClient());
            //操作IP
            permLogReq.setClientIp(RequestContext.get().getLoginIP());
            return permLogReq;

        } catch (Exception e) {
            log.error("PermLogHelper.wrapOperPermLogReq error.", e);
        }
        return null;
    }
}
