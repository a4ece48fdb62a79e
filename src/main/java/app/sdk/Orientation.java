/*
 * Two screen orientations, portrait and landscape, as an enum.
 */
package app.sdk;

public enum Orientation {
  PORTRAIT,
  LANDSCAPE
}
