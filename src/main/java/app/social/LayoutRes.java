/*
 * Copies two layout ids from app.R into constants of this package.
 */
package app.social;

public final class LayoutRes {
  public static final int activity_social_share = app.R.layout.activity_social_share;
  public static final int share_item = app.R.layout.share_item;
}
