/*
 * Stand-in for the platform's entity metadata cache: entity descriptions read from entity/<name>.json on the
 * classpath (a description may start with a comment).
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

public class EntityMetadataCache {

    private static final Map<String, EntityType> CACHE = new ConcurrentHashMap<>();

    public static EntityType getDataEntityType(String entityNumber) {
        return CACHE.computeIfAbsent(entityNumber, name -> {
            try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("entity/" + name + ".json")) {
                if (in == null) {
                    throw new IllegalArgumentException("entity not found: " + name);
                }
                EntityType type = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true).readValue(in, EntityType.class);
                type.setName(name);
                return type;
            } catch (IOException e) {
                throw new IllegalArgumentException("entity description unreadable: " + name, e);
            }
        });
    }
}
