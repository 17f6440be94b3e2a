/*
 * Snapshot of an admin add or delete that records only the users the change affects.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.cache.model.User;

/**
 * 日志镜像：管理员新增、删除（只记录受影响的用户）
 */
public class LogAdminSave implements Serializable {

    private static final long serialVersionUID = 1L;

    /**受影响的用户*/
    private List<User> affectUserList = new ArrayList<>();

    public List<User> getAffectUserList() {
        return affectUserList;
    }

    public void setAffectUserList(List<User> affectUserList) {
        this.affectUserList = affectUserList;
    }
}
