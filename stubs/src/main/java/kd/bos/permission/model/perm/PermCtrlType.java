/*
 * Stand-in for the permission system's perm control type (dimension type): its name.
 */
package kd.bos.permission.model.perm;

public class PermCtrlType {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
