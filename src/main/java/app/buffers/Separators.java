package app.buffers;

import java.io.Serializable;

/**
 * Immutable container of separator characters: key/value separator,
 * entry separator and root-level separator.
 */
public class Separators implements Serializable
{
    /**
     * Creates an instance with the default separators ({@code ':',   ',',   ','}).
     */
    public static Separators createDefault() {
        return new Separators();
    }

    /*
    /**********************************************************************
    /* Configuration
    /**********************************************************************
     */

    public final char keySeparator;
    public final char fieldSeparator;
    public final char rootSeparator;

    /*
    /**********************************************************************
    /* Life-cycle
    /**********************************************************************
     */

    public Separators() { this(':', ',' , ','); }
    /**
     * All fields are final, so an instance never changes after construction. The no-argument form
     * uses ':' between key and value and ',' elsewhere.
     */
    public Separators(char kvSeparator, char entrySeparator, char rootSeparator)
    {
        keySeparator = kvSeparator;
        fieldSeparator = entrySeparator;
        this.rootSeparator = rootSeparator;
    }
}
