/*
 * Stand-in for the platform's app metadata: the app's cloud and whether the app is open to all users.
 */
package kd.bos.entity;

public class AppInfo {

    private String cloudId;
    private boolean allUserApp;

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public boolean isAllUserApp() {
        return allUserApp;
    }

    public void setAllUserApp(boolean allUserApp) {
        this.allUserApp = allUserApp;
    }
}
