/*
 * Stand-in for the permission system's result of an extension call.
 */
package kd.bos.permission.model;

public class PermResult {

    private final boolean success;
    private final String message;

    public PermResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static PermResult ok() {
        return new PermResult(true, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
