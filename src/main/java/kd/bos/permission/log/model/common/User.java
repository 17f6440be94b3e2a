/*
 * Shared log-comparison user fields: id, real name, number, login name, phone and email, on top of
 * the inherited DataChangeType. Unlike App and its subclasses, this class declares no equals or
 * hashCode of its own, so userId is not used here as a comparison key. All fields are nullable and
 * have no defaults. LogUser extends this class with validity dates.
 */
package kd.bos.permission.log.model.common;

import java.io.Serializable;

import kd.bos.permission.model.perm.DataChangeType;

/**
 * 日志比较公共部分：用户
 */
public class User extends DataChangeType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**用户id*/
    private Long userId;

    /**用户姓名*/
    private String trueName;

    /**用户编码*/
    private String userNumber;

    /**用户名*/
    private String userName;

    /**手机*/
    private String phone;

    /**邮箱*/
    private String email;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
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
}
