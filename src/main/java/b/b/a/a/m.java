package b.b.a.a;

/**
 * Marker type that DefaultPrettyPrinter implements; it declares no members.
 */
public interface m {
}
