/*
 * Serializes a field permission scheme to JSON for a permission log entry. The scheme is loaded
 * through FieldPermSchemeHelper, and for an after-image the ids of the users it influences are
 * attached. A missing id, or a scheme that is not found, gives an empty scheme; an exception gives
 * its message text.
 */
package kd.bos.permission.log.helper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.helper.FieldPermSchemeHelper;
import kd.bos.permission.model.perm.FieldPermScheme;
import kd.sdk.annotation.SdkInternal;

/**
 * 字段授权
 */
@SdkInternal
public class FieldPermSchemeLogHelper {

    private static Log log = LogFactory.getLog(FieldPermSchemeLogHelper.class);

    public static String snapshot(Long id, boolean isAfterImage) {
        FieldPermScheme scheme = new FieldPermScheme();
        try {
            // Null and 0 both mean no scheme, so no lookup happens.
            if (null == id || 0 == id) {
                log.debug("FieldPermSchemeLogHelper.snapshot id is empty, id:{}", id);
                return new ObjectMapper().writeValueAsString(scheme);
            }

            Map<Long, FieldPermScheme> fpsMap = FieldPermSchemeHelper.getFpsMap(Sets.newHashSet(id));
            // An empty map or no entry for this id falls back to an empty FieldPermScheme, so the
            // after-image step below never sees null.
            scheme = CollectionUtils.isEmpty(fpsMap) || null == fpsMap.get(id) ? new FieldPermScheme() : fpsMap.get(id);

            if (isAfterImage) {
                Set<Long> userIdSet = FieldPermSchemeHelper.getUserIdSet(Sets.newHashSet(id));
                scheme.setInfluenceUserIdSet(userIdSet);
            }

            return new ObjectMapper().writeValueAsString(scheme);
        } catch (Exception e) {
            log.warn("FieldPermSchemeLogHelper.snapshot error, dataRuleId:{}", id, e);
            // Returns the exception message, not JSON.
            return e.getMessage();
        }
    }

}
