/*
 * Stand-in for the permission system's org: its number and name.
 */
package kd.bos.permission.cache.model;

public class Org {

    private String orgNumber;
    private String orgName;

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
