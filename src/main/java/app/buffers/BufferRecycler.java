package app.buffers;

/**
 * BufferRecycler is used to reuse byte and char buffers: a buffer released
 * for a type is handed out again by the next request of that type, if it
 * is large enough.
 *<p>
 * Instances are not thread-safe; there is no internal synchronization, so
 * external synchronization is needed if an instance is shared across threads.
 */
public class BufferRecycler
{
    /**
     * Default length of byte buffers, per buffer type.
     */
    public static final int[] byteBufferLengths = new int[] {
        8000,
        8000,
        2000,
        2000
    };

    /**
     * Default length of char buffers, per buffer type.
     */
    public static final int[] charBufferLengths = new int[] {
        4000,
        4000,
        200,
        200
    };
    
    
    /**
     * Released byte buffers, one slot per buffer type.
     */
    public final byte[][] byteBuffers;
    /**
     * Released char buffers, one slot per buffer type.
     */
    public final char[][] charBuffers;

    /*
    /**********************************************************
    /* Constructor(s)
    /**********************************************************
     */

    public BufferRecycler() {
        // Four slots of each kind, one per entry in the default-length tables.
        this(4, 4);
    }

    /**
     * Types above 3 need byteBufferLength/charBufferLength overridden, since the default tables
     * hold only four lengths.
     */
    public BufferRecycler(int bbCount, int cbCount) {
        byteBuffers = new byte[bbCount][];
        charBuffers = new char[cbCount][];
    }

    /*
    /********************************************************
    /* Public API, buffer management
    /********************************************************
     */

    /**
     * Returns a byte buffer of at least the default length for given type.
     */
    public final byte[] getByteBuffer(int ix) {
        return getByteBuffer(ix, 0);
    }
    
    /**
     * Returns a char buffer of at least the default length for given type.
     */
    public final char[] getCharBuffer(int ix) {
        return getCharBuffer(ix, 0);
    }
    
    /**
     * Accessor for getting a temporary buffer of certain minimum length;
     * usually one obtained with {@link #getByteBuffer(int)}, but not necessarily.
     * May return buffer of exactly requested length, or something bigger.
     */
    public byte[] getByteBuffer(int type, int minSize) {
        final int defaultSize = byteBufferLength(type);
        // Small requests get the default length instead; for example, type 2 with minSize 100 asks
        // for 2000 bytes.
        if (minSize < defaultSize) {
            minSize = defaultSize; // something small? Get or allocate standard quantum
        }
        byte[] buffer = byteBuffers[type];
        // A cached buffer that is too small stays cached and a new one is allocated. A large
        // enough one is taken out of its slot, so it isn't handed out twice before it is released
        // again.
        if (buffer == null || buffer.length < minSize) {
            buffer = allocByteBuffer(minSize);
        } else {
            byteBuffers[type] = null;
        }
        return buffer;
    }
    
    /**
     * Accessor for getting a temporary buffer of certain minimum length;
     * usually one obtained with {@link #getCharBuffer(int)}, but not necessarily.
     * May return buffer of exactly requested length, or something bigger.
     */
    public char[] getCharBuffer(int type, int minSize) {
        final int defaultSize = charBufferLength(type);
        // For example, type 2 with minSize 10 asks for 200 chars.
        if (minSize < defaultSize) {
            minSize = defaultSize; // something small? Get or allocate standard quantum
        }

    
        char[] buffer = charBuffers[type];
        if (buffer == null || buffer.length < minSize) {
            buffer = allocCharBuffer(minSize);
        } else {
            charBuffers[type] = null;
        }
        return buffer;
    }

    /*
     /********************************************************
     /* Helper methods for subtypes
     /********************************************************
      */

    public int byteBufferLength(int type) {
        // Throws ArrayIndexOutOfBoundsException for a type outside 0..3.
        return byteBufferLengths[type];
    }

    public int charBufferLength(int type) {
        return charBufferLengths[type];
    }

    public byte[] allocByteBuffer(int size) {
        return new byte[size];
    }

    public char[] allocCharBuffer(int size) {
        return new char[size];
    }

    public void releaseByteBuffer(int type, byte[] buffer) {
        // Keeps only the most recently released buffer per type. Releasing null empties the slot.
        byteBuffers[type] = buffer;
    }

    public void releaseCharBuffer(int type, char[] buffer) {
        charBuffers[type] = buffer;
    }

}
