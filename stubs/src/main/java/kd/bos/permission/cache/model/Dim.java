/*
 * Stand-in for the permission system's dimension member (an org, for example) as its cache gives it: number
 * and name.
 */
package kd.bos.permission.cache.model;

public class Dim {

    private String dimNumber;
    private String dimName;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public String getDimName() {
        return dimName;
    }

    public void setDimName(String dimName) {
        this.dimName = dimName;
    }
}
