package app.sdk;

/**
 * 账户所处的状态
 */
public enum SessionState {
    // 新建的账户，尚未登录
    CREATED,
    // 已登录，accessToken可用
    OPENED;

    /**
     * Only an opened session is active; Session.isValid also checks its expiry.
     */
    public boolean isActive() {
        return this == OPENED;
    }
}
