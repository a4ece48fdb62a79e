/*
 * Declares a serializable pretty-printer type whose only shown member is a single-space root value
 * separator.
 */
package app.buffers;

import com.fasterxml.jackson.core.io.SerializedString;

import java.io.Serializable;

public class DefaultPrettyPrinter implements
	SelfTyped<DefaultPrettyPrinter>,
	Serializable
{
	public final static SerializedString DEFAULT_ROOT_VALUE_SEPARATOR = new SerializedString(" ");
}
