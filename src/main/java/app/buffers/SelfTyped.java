/*
 * Empty generic marker interface; DefaultPrettyPrinter implements it with itself as T.
 */
package app.buffers;

public interface SelfTyped<T>
{
}
