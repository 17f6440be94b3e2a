/*
 * Stand-in for the permission system's message sizing: how many bytes one element of a diff list takes in a
 * message, measured on sample elements as JSON.
 */
package kd.bos.permission.cache.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class PermMessage {

    /**
     * The size in bytes of the largest of the samples written as JSON; null samples are skipped, 0 when all are.
     */
    public static Long getListEleOccupyBytes(Object... samples) {
        ObjectMapper mapper = new ObjectMapper();
        long max = 0L;
        for (Object sample : samples) {
            if (sample == null) {
                continue;
            }
            try {
                max = Math.max(max, mapper.writeValueAsBytes(sample).length);
            } catch (JsonProcessingException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        return max;
    }
}
