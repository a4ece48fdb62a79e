package app.sdk;

/**
 * Gathers the string resource ids of the app's generated R class under the same names in this
 * package, one public int per string. Each field is set once, when the class is initialised, from
 * the matching app.R.string field, so StringIds.x and app.R.string.x hold the same value. The text
 * lives in the resource files, so changing wording needs no change here, while renaming or
 * removing a string resource needs the matching field changed or the build fails.
 */
public final class StringIds {
    public static final int fv_anonymousLogin = app.R.string.fv_anonymousLogin;
    public static final int fv_bind_anonymous = app.R.string.fv_bind_anonymous;
    public static final int fv_bind_anonymous_message = app.R.string.fv_bind_anonymous_message;
    public static final int fv_choose_photo_title = app.R.string.fv_choose_photo_title;
    public static final int fv_exit_dialog_message = app.R.string.fv_exit_dialog_message;
    public static final int fv_exit_dialog_no = app.R.string.fv_exit_dialog_no;
    public static final int fv_exit_dialog_title = app.R.string.fv_exit_dialog_title;
    public static final int fv_exit_dialog_yes = app.R.string.fv_exit_dialog_yes;
    public static final int fv_hint = app.R.string.fv_hint;
    public static final int fv_init_sdk_failed = app.R.string.fv_init_sdk_failed;
    public static final int fv_login_anonymous_nick_name = app.R.string.fv_login_anonymous_nick_name;
    public static final int fv_login_failed = app.R.string.fv_login_failed;
    public static final int fv_network_failed = app.R.string.fv_network_failed;
    public static final int fv_network_not_connected = app.R.string.fv_network_not_connected;
    public static final int fv_processing_wait = app.R.string.fv_processing_wait;
    public static final int fv_user_cancelled = app.R.string.fv_user_cancelled;
    public static final int fv_welcome_back = app.R.string.fv_welcome_back;
    public static final int status_bar_notification_info_overflow = app.R.string.status_bar_notification_info_overflow;
}
