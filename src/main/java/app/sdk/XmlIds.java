package app.sdk;

/**
 * Exposes the app's two XML resource ids from app.R.xml under this package.
 */
public final class XmlIds {
    public static final int filepaths = app.R.xml.filepaths;
    public static final int fv_config = app.R.xml.fv_config;
}
