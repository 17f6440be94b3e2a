/*
 * Shared log-comparison base that holds a cloud and an app, and the root of the App, Entity,
 * PermItem and DimPermItem chain. Equality uses only appId. Two entries for the same app with
 * different cloud ids or names therefore count as equal. Each subclass adds its own key on top of
 * this one.
 */
package kd.bos.permission.log.model.common;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.permission.model.perm.DataChangeType;

/**
 * 日志比较公共部分：云、应用
 */
public class App extends DataChangeType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**云id*/
    private String cloudId;

    /**云名称*/
    private String cloudName;

    /**应用id*/
    private String appId;

    /**应用名称*/
    private String appName;

    /**
     * 按值比较：appId，名称与描述不参与比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used instead of instanceof, so an App never equals an Entity with the same
        // appId, and equals stays symmetric along the subclass chain.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        App that = (App) o;
        return Objects.equals(appId, that.appId);
    }

    @Override
    public int hashCode() {
        // Hashes only the field that equals compares, so equal entries always give equal hashes.
        return Objects.hash(appId);
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
