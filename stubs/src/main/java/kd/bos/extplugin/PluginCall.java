/*
 * Stand-in for the platform's call made on one extension plug-in.
 */
package kd.bos.extplugin;

@FunctionalInterface
public interface PluginCall<T, R> {

    R call(T plugin);
}
