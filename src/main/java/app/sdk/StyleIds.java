package app.sdk;

/**
 * Gathers the style resource ids of the app's generated R class under the same names in this
 * package, one public int per style. Each field is set once, when the class is initialised, from
 * the matching app.R.style field. Names with underscores mirror styles whose resource names
 * contain dots, since R replaces dots with underscores. Renaming or removing a style resource
 * needs the matching field changed, or the build fails.
 */
public final class StyleIds {
    public static final int FVCustomDialog = app.R.style.FVCustomDialog;
    public static final int FVFullScreenDialog = app.R.style.FVFullScreenDialog;
    public static final int FVUpdateDialog = app.R.style.FVUpdateDialog;
    public static final int TextAppearance_Compat_Notification = app.R.style.TextAppearance_Compat_Notification;
    public static final int TextAppearance_Compat_Notification_Info = app.R.style.TextAppearance_Compat_Notification_Info;
    public static final int TextAppearance_Compat_Notification_Info_Media = app.R.style.TextAppearance_Compat_Notification_Info_Media;
    public static final int TextAppearance_Compat_Notification_Line2 = app.R.style.TextAppearance_Compat_Notification_Line2;
    public static final int TextAppearance_Compat_Notification_Line2_Media = app.R.style.TextAppearance_Compat_Notification_Line2_Media;
    public static final int TextAppearance_Compat_Notification_Media = app.R.style.TextAppearance_Compat_Notification_Media;
    public static final int TextAppearance_Compat_Notification_Time = app.R.style.TextAppearance_Compat_Notification_Time;
    public static final int TextAppearance_Compat_Notification_Time_Media = app.R.style.TextAppearance_Compat_Notification_Time_Media;
    public static final int TextAppearance_Compat_Notification_Title = app.R.style.TextAppearance_Compat_Notification_Title;
    public static final int TextAppearance_Compat_Notification_Title_Media = app.R.style.TextAppearance_Compat_Notification_Title_Media;
    public static final int Widget_Compat_NotificationActionContainer = app.R.style.Widget_Compat_NotificationActionContainer;
    public static final int Widget_Compat_NotificationActionText = app.R.style.Widget_Compat_NotificationActionText;
    public static final int Widget_Support_CoordinatorLayout = app.R.style.Widget_Support_CoordinatorLayout;
    public static final int fv_animation_zoom = app.R.style.fv_animation_zoom;
}
