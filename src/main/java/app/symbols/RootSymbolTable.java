/*
 * Holds the root state of a symbol table: a hash seed, flags and counters, plus an AtomicReference
 * to an immutable Snapshot, so names and buckets are swapped as one unit. A root has no parent and
 * starts with an empty 64-name snapshot. createRoot derives the seed from the current time, while
 * createWithSeed uses the given seed as is.
 */
package app.symbols;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Root symbol table, holding its state in an atomically replaced {@link Snapshot}.
 */
public final class RootSymbolTable {
    public final RootSymbolTable parent;
	public final int seed;
	public boolean canonicalize;
    public final int lastHash;
    /**
     * Dirty symbol table
     */
	public boolean dirty;
	public int spillCount;
	public final AtomicReference<Snapshot> rootRef;

    private static final class Snapshot {
        public final int hashSize;
        public final int count;
        public final String[] names;
        public final EmptyTable[] buckets;
 
        public Snapshot(int hashSize, int count, String[] names, EmptyTable[] buckets) {
            this.hashSize = hashSize;
            this.count = count;
            this.names = names;
            this.buckets = buckets;
        }
 
         public static Snapshot createEmpty(int initialSize) {
            // The bucket array is half the size of the name array, e.g. 64 names give 32 buckets;
            // hashSize and count start at 0.
            return new Snapshot(0, 0,
                    new String[initialSize],
                    new EmptyTable[initialSize>>1]);
        }
    }

    /*
    /**********************************************************************
    /* Life-cycle
    /**********************************************************************
     */

	public RootSymbolTable(int seed) {
        parent = null;
        this.seed = seed;
		canonicalize = true;

        lastHash = -1;
        dirty = false;
        spillCount = 0;
        rootRef = new AtomicReference<>(Snapshot.createEmpty(64));
	}

    /**
     * Method call to construct a root instance with default settings
     */
    public static RootSymbolTable createRoot() {
        long now = System.currentTimeMillis();
        // Adds the low and high 32 bits of the millisecond time so both halves affect the seed;
        // setting the low bit next makes it odd.
        int seed = (int) now + (int) (now >>> 32);
        seed |= 1; // ensure it's not 0
        return createWithSeed(seed);
    }
    public static RootSymbolTable createWithSeed(int seed) {
        return new RootSymbolTable(seed);
    }
	
	static final class EmptyTable {}
}
