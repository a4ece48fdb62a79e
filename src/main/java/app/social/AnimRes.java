package app.social;

/**
 * Constants that copy anim ids from app.R.
 */
public final class AnimRes {
  public static final int fv_slide_bottom_out = app.R.anim.fv_slide_bottom_out;
}
