/*
 * Creates log diff handlers by reflection from a configured class name. It caches one instance per
 * trimmed name, so each class is built once.
 */
package kd.bos.permission.log.factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 根据业务类型配置的实现类名创建日志差异处理器
 */
public class PermLogServiceFactory {

    /**
     * 处理器无状态，按类名缓存
     */
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>(16);

    public static Object getServiceByClassName(String className) {
        // Trimming first means names with stray spaces share one entry. A null name throws here.
        // ConcurrentHashMap runs the factory at most once per key, even under concurrent calls.
        return SERVICES.computeIfAbsent(className.trim(), name -> {
            try {
                return Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                // Reflection and linkage failures become an unchecked exception. No mapping is
                // stored, so a later call tries again.
                throw new IllegalStateException("PermLogServiceFactory, cannot create service: " + name, e);
            }
        });
    }
}
