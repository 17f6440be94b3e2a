/*
 * Log snapshot for copying permissions from a chosen user. It holds the target entries, one per
 * target user and kind of copied content, and the users the change affects. Both lists start
 * empty.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.cache.model.User;

/**
 * 日志镜像：用户授权-按指定人复制权限
 */
public class LogUserCopyPermSave implements Serializable {

    private static final long serialVersionUID = 1L;

    /**复制的目标用户，每个目标用户每种复制内容一条*/
    private List<LogCopyTarUser> tarUserList = new ArrayList<>();

    /**受影响的用户*/
    private List<User> affectUserList = new ArrayList<>();

    public LogUserCopyPermSave() {
    }

    /**
     * Stores the given target list directly; the affected-user list keeps its empty default.
     */
    public LogUserCopyPermSave(List<LogCopyTarUser> tarUserList) {
        this.tarUserList = tarUserList;
    }

    public List<LogCopyTarUser> getTarUserList() {
        return tarUserList;
    }

    public void setTarUserList(List<LogCopyTarUser> tarUserList) {
        this.tarUserList = tarUserList;
    }

    public List<User> getAffectUserList() {
        return affectUserList;
    }

    public void setAffectUserList(List<User> affectUserList) {
        this.affectUserList = affectUserList;
    }
}
