/*
 * Gathers the layout resource ids of the app's generated R class under the same names in this
 * package, one public int per layout. Each field is set once, when the class is initialised, from
 * the matching app.R.layout field, so LayoutIds.x and app.R.layout.x hold the same value. Nothing
 * here inflates a layout; the class only carries ids for code that needs them, and renaming a
 * layout resource needs the matching field here renamed.
 */
package app.sdk;

public final class LayoutIds {
    public static final int fva_popup = app.R.layout.fva_popup;
    public static final int fva_popup_webview = app.R.layout.fva_popup_webview;
    public static final int fva_update_dialog = app.R.layout.fva_update_dialog;
    public static final int notification_action = app.R.layout.notification_action;
    public static final int notification_action_tombstone = app.R.layout.notification_action_tombstone;
    public static final int notification_media_action = app.R.layout.notification_media_action;
    public static final int notification_media_cancel_action = app.R.layout.notification_media_cancel_action;
    public static final int notification_template_big_media = app.R.layout.notification_template_big_media;
    public static final int notification_template_big_media_custom = app.R.layout.notification_template_big_media_custom;
    public static final int notification_template_big_media_narrow = app.R.layout.notification_template_big_media_narrow;
    public static final int notification_template_big_media_narrow_custom = app.R.layout.notification_template_big_media_narrow_custom;
    public static final int notification_template_custom_big = app.R.layout.notification_template_custom_big;
    public static final int notification_template_icon_group = app.R.layout.notification_template_icon_group;
    public static final int notification_template_lines_media = app.R.layout.notification_template_lines_media;
    public static final int notification_template_media = app.R.layout.notification_template_media;
    public static final int notification_template_media_custom = app.R.layout.notification_template_media_custom;
    public static final int notification_template_part_chronometer = app.R.layout.notification_template_part_chronometer;
    /**
     * Held as a literal and not read from app.R.layout, so it keeps this number whatever ids the
     * generated R class gets.
     */
    public static final int notification_template_part_time = 2131558463;
}
