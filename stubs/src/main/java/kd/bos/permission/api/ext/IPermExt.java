/*
 * Stand-in for the permission system's extension point that is told of permission changes.
 */
package kd.bos.permission.api.ext;

import kd.bos.permission.model.PermResult;

public interface IPermExt {

    String getExtIdentity();

    PermResult permChanged(Long permLogId, String contentJson);
}
