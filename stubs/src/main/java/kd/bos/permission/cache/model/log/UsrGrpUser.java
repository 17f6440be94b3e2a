/*
 * Stand-in for the permission system's user group member row, which also carries the group's number, name and standard.
 */
package kd.bos.permission.cache.model.log;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.permission.model.perm.DataChangeType;

public class UsrGrpUser extends DataChangeType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private Long usrGrpId;
    private String userNumber;
    private String userName;
    private String userUserName;
    private String phone;
    private String email;
    private String usrGrpNumber;
    private String usrGrpName;
    private Long usrGrpStdId;
    private String usrGrpStdDesc;
    private String fromType;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UsrGrpUser that = (UsrGrpUser) o;
        return Objects.equals(userId, that.userId) && Objects.equals(usrGrpId, that.usrGrpId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, usrGrpId);
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getUsrGrpId() {
        return usrGrpId;
    }

    public void setUsrGrpId(Long usrGrpId) {
        this.usrGrpId = usrGrpId;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserUserName() {
        return userUserName;
    }

    public void setUserUserName(String userUserName) {
        this.userUserName = userUserName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsrGrpNumber() {
        return usrGrpNumber;
    }

    public void setUsrGrpNumber(String usrGrpNumber) {
        this.usrGrpNumber = usrGrpNumber;
    }

    public String getUsrGrpName() {
        return usrGrpName;
    }

    public void setUsrGrpName(String usrGrpName) {
        this.usrGrpName = usrGrpName;
    }

    public Long getUsrGrpStdId() {
        return usrGrpStdId;
    }

    public void setUsrGrpStdId(Long usrGrpStdId) {
        this.usrGrpStdId = usrGrpStdId;
    }

    public String getUsrGrpStdDesc() {
        return usrGrpStdDesc;
    }

    public void setUsrGrpStdDesc(String usrGrpStdDesc) {
        this.usrGrpStdDesc = usrGrpStdDesc;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }
}
