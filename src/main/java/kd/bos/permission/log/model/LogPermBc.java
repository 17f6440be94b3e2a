/*
 * Marks a basic function permission item of a business role, with every value and comparison rule
 * inherited from PermItem.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;

import kd.bos.permission.log.model.common.PermItem;

/**
 * 日志比较：业务角色-基础功能权限
 */
public class LogPermBc extends PermItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
