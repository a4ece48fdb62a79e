package app.buffers;

import com.fasterxml.jackson.core.io.SerializedString;
import b.b.a.a.m;

import java.io.Serializable;

public class DefaultPrettyPrinter implements m,
	SelfTyped<DefaultPrettyPrinter>,
	Serializable
{
	/**
	 * One instance, built with a single space, shared by all printers.
	 */
	public final static SerializedString defaultPrinter = new SerializedString(" ");
}
