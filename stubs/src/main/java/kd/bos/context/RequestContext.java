/*
 * Stand-in for the platform's request context: one context of the current user, in Chinese, with its client
 * type and IP, set by the host.
 */
package kd.bos.context;

public class RequestContext {

    public enum Lang {
        zh_CN, en_US
    }

    private static volatile RequestContext current = new RequestContext();

    private Lang lang = Lang.zh_CN;
    private String client = "web";
    private String loginIP = "127.0.0.1";

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public void setLoginIP(String loginIP) {
        this.loginIP = loginIP;
    }
}
