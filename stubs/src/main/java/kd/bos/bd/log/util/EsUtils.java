/*
 * Stand-in for the platform's Elasticsearch settings: the system property "permlog.es.types" lists the log
 * types deployed to Elasticsearch (none by default), and "permlog.es.properties.<type>" holds a type's
 * properties as JSON.
 */
package kd.bos.bd.log.util;

import java.util.Arrays;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.Tuple;

public class EsUtils {

    public static Tuple<Boolean, String> hasDeployedEs(String logType) {
        boolean deployed = Arrays.asList(System.getProperty("permlog.es.types", "").split(",")).contains(logType);
        return new Tuple<>(deployed, deployed ? logType : null);
    }

    public static JSONObject getTenantEsProperties(String logType) {
        String properties = System.getProperty("permlog.es.properties." + logType);
        return properties == null ? null : JSON.parseObject(properties);
    }
}
