/*
 * Stand-in for the permission system's multi-language text of an enum constant.
 */
package kd.bos.permission.enums;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {

    private final String defaultText;
    private final String resourceId;
    private final String project;

    public MultiLangEnumBridge(String defaultText, String resourceId, String project) {
        this.defaultText = defaultText;
        this.resourceId = resourceId;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(defaultText, resourceId, project);
    }
}
