package app.sdk;

/**
 * Gathers the view id resources of the app's generated R class under the same names in this
 * package, one public int per id. Each field is set once, when the class is initialised, from the
 * matching app.R.id field, so ViewIds.x and app.R.id.x hold the same value. The class holds only
 * numbers: it finds no views, and a layout that lacks a given id still yields null from a lookup
 * by that id. Renaming or removing an id resource needs the matching field changed, or the build
 * fails.
 */
public final class ViewIds {
    /**
     * Fields follow alphabetical order, which keeps a new entry easy to place next to its R
     * counterpart.
     */
    public static final int action0 = app.R.id.action0;
    public static final int action_container = app.R.id.action_container;
    public static final int action_divider = app.R.id.action_divider;
    public static final int action_image = app.R.id.action_image;
    public static final int action_text = app.R.id.action_text;
    public static final int actions = app.R.id.actions;
    public static final int async = app.R.id.async;
    public static final int blocking = app.R.id.blocking;
    public static final int bottom = app.R.id.bottom;
    public static final int btnBack = app.R.id.btnBack;
    public static final int btnClose = app.R.id.btnClose;
    public static final int btnExit = app.R.id.btnExit;
    public static final int btnUpdate = app.R.id.btnUpdate;
    public static final int cancel_action = app.R.id.cancel_action;
    public static final int chronometer = app.R.id.chronometer;
    public static final int dialogTitle = app.R.id.dialogTitle;
    public static final int end = app.R.id.end;
    public static final int end_padder = app.R.id.end_padder;
    public static final int forever = app.R.id.forever;
    public static final int icon = app.R.id.icon;
    public static final int icon_group = app.R.id.icon_group;
    public static final int info = app.R.id.info;
    public static final int italic = app.R.id.italic;
    public static final int left = app.R.id.left;
    public static final int line1 = app.R.id.line1;
    public static final int line3 = app.R.id.line3;
    public static final int loading = app.R.id.loading;
    public static final int media_actions = app.R.id.media_actions;
    public static final int none = app.R.id.none;
    public static final int normal = app.R.id.normal;
    public static final int notification_background = app.R.id.notification_background;
    public static final int notification_main_column = app.R.id.notification_main_column;
    public static final int notification_main_column_container = app.R.id.notification_main_column_container;
    public static final int right = app.R.id.right;
    public static final int right_icon = app.R.id.right_icon;
    public static final int right_side = app.R.id.right_side;
    public static final int start = app.R.id.start;
    public static final int status_bar_latest_event_content = app.R.id.status_bar_latest_event_content;
    public static final int tag_transition_group = app.R.id.tag_transition_group;
    public static final int tag_unhandled_key_event_manager = app.R.id.tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners = app.R.id.tag_unhandled_key_listeners;
    public static final int text = app.R.id.text;
    public static final int text2 = app.R.id.text2;
    public static final int time = app.R.id.time;
    public static final int title = app.R.id.title;
    public static final int titleBar = app.R.id.titleBar;
    public static final int toastPopupIcon = app.R.id.toastPopupIcon;
    public static final int toastPopupMessage = app.R.id.toastPopupMessage;
    public static final int top = app.R.id.top;
    public static final int txtTitle = app.R.id.txtTitle;
    public static final int webview = app.R.id.webview;
    public static final int webview_parent = app.R.id.webview_parent;
}
