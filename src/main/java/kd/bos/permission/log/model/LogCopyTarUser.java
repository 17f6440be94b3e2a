/*
 * Target user in a copy-permissions-from-user log; opDesc records what was copied.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;

import kd.bos.permission.log.model.common.User;

/**
 * 日志镜像：按指定人复制权限的目标用户（opDesc 为复制内容）
 */
public class LogCopyTarUser extends User implements Serializable {

    private static final long serialVersionUID = 1L;
}
