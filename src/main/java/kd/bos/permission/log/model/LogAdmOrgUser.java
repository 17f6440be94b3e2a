/*
 * Carries an admin-org scope user for log comparison; it adds no state to User.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;

import kd.bos.permission.log.model.common.User;

/**
 * 日志比较：授权组织范围追加用户
 */
public class LogAdmOrgUser extends User implements Serializable {

    private static final long serialVersionUID = 1L;
}
