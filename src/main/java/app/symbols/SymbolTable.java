package app.symbols;

import java.util.concurrent.atomic.AtomicReference;

/** Hash table for symbols.
  * <p>
  * Design of the hash table is as follows:
  *<pre>
  * [primary area][secondary area][tertiary area][shared spill area]
  *</pre>
  * All areas are inlined in a single int array.
  * Each entry takes 4 ints; the last one ({@code [3]}) is non-zero
  * when the entry is in use.
  */
 public final class SymbolTable {

     public final int hashSeed;

    /*
    /**********************************************************************
    /* Configuration
    /**********************************************************************
     */

    /**
     * Flag that indicates whether symbols should be canonicalized.
     */
    public boolean canonicalize;

    /**
     * Flag that indicates whether canonicalized symbols are interned.
     */
    public final boolean intern;

    public final SymbolTable parent = null;

    /**
     * Current table state, replaced as a whole.
     */
    public final AtomicReference<Buckets> rootRef;

    /*
    /**********************************************************************
    /* Main hash data
    /**********************************************************************
     */

     /**
      * Size of the hash table; the int area has eight ints per slot.
      */
     public int hashSize;

     /**
      * Number of entries in the table.
      */
     public int size;

     /**
      * Index at which first entry in secondary area is
      */
     public int secondaryStart;
 
     /**
      * Index at which first entry in tertiary area is
      */
     public int tertiaryStart;

     /**
      * End of the used part of the shared spill area
      */
     public int spilloverEnd;

     /**
      * Underlying linear hash area
      */
     public int[] hashArea;

    /*
    /**********************************************************************
    /* Life-cycle
    /**********************************************************************
     */

    public SymbolTable(int initialSize, boolean canonicalize, int seed, boolean intern) {
        hashSeed = seed;
        this.intern = intern;
        this.canonicalize = canonicalize;

        // Capacity is at least 16 and always a power of two: below 16 gives 16, 64 stays 64, and
        // 100 doubles from 16 up to 128.
        int c = 16;
        if (initialSize >= 16) {
            if ((initialSize & (initialSize-1)) != 0) { // round up to next power of two
                c = 16;
                while (c < initialSize) {
                    c += c;
                }
            } else {
                c = initialSize;
            }
        }
        rootRef = new AtomicReference<>(Buckets.createTable(c));
    }

    /**
     * Creates a table with a hash seed taken from the current time.
     */
    public static SymbolTable create() {
        long now = System.currentTimeMillis();
        // Folds the high and low 32 bits of the millisecond clock into one int; setting the lowest
        // bit below keeps the seed odd.
        int seed = (int) now + (int) (now >>> 32);
        seed |= 1; // ensure it's not 0
        return create(seed);
    }
    /**
     * Default setup: 64 slots, with canonicalizing and interning both on.
     */
    public static SymbolTable create(int seed) {
        return new SymbolTable(64, true, seed, true);
    }

    /**
     * Shift used for the tertiary area, chosen by the number of primary slots.
     */
    public static int calcTertiaryShift(int primarySlots) {
        // Tertiary slots are a quarter of the primary slots. For example, 1024 primary slots give
        // 256 tertiary slots and shift 5, and anything under 256 primary slots gives shift 4.
        int tertiarySlots = primarySlots >> 2;
        if (tertiarySlots < 64) {
            return 4;
        }
        if (tertiarySlots <= 256) {
            return 5;
        }
        if (tertiarySlots <= 1024) {
            return 6;
        }
        return 7;
    }

    /**
     * Offset at which the shared spill area starts.
     */
    public final int threshold() {
        int hashSize = this.hashSize;
        // This is hashSize * 7: the spill area takes the last eighth of the 8-ints-per-slot area,
        // so 64 slots put it at offset 448 of 512.
        return (hashSize << 3) - hashSize;
    }

    /*
    /**********************************************************************
    /* Debugging
    /**********************************************************************
     */
    public int countPrimary() {
        int count = 0;
        // Offset 3 is the in-use marker of the first 4-int entry; stepping by 4 checks each
        // entry's marker once.
        for (int off = 3, end = secondaryStart; off < end; off += 4) {
            if (hashArea[off] != 0) {
                ++count;
            }
        }
        return count;
    }
    public int countSecondary() {
        int count = 0;
        int off = 3 + secondaryStart;
        for (int end = tertiaryStart; off < end; off += 4) {
            if (hashArea[off] != 0) {
                ++count;
            }
        }
        return count;
    }

    public int countTertiary() {
        int count = 0;
        int off = 3 + tertiaryStart;
        // Scans hashSize ints past tertiaryStart, which is hashSize / 4 entries.
        for (int end = off + hashSize; off < end; off += 4) {
            if (hashArea[off] != 0) {
                ++count;
            }
        }
        return count;
    }
    
    public int countSpill() {
        // Spill entries are appended one after another from threshold(), so the used length
        // divided by 4 ints gives the entry count.
        return ((spilloverEnd - threshold()) >> 2);
    }
    
    public int countTotal() {
        int count = 0;
        // hashSize << 3 is the whole int area, spill area included.
        int end = hashSize << 3;
        for (int off = 3; off < end; off += 4) {
            if (hashArea[off] != 0) {
                ++count;
            }
        }
        return count;
    }

    @Override
    public String toString() {
        final int pri = countPrimary();
        final int sec = countSecondary();
        final int tert = countTertiary();
        final int spill = countSpill();
        final int total = countTotal();
        // Prints the sum of the per-area counts next to the full-scan total so the two can be
        // compared.
        return String.format("[%s: size=%d, hashSize=%d, %d/%d/%d/%d pri/sec/ter/spill (=%s), total:%d]",
                getClass().getName(),
                size, hashSize, pri, sec, tert, spill, (pri+sec+tert+spill), total);
    }

    /**
     * Immutable state of the table, shared through {@link #rootRef}.
     */
    private static final class Buckets {
        public final int size;
        public final int count;
        public final int tertiaryShift;
        public final int[] hashArea;
        public final String[] names;
        public final int spilloverEnd;
        public final int hashAreaSize;

        public Buckets(int size, int count, int tertiaryShift, int[] hashArea, String[] names,
                       int spilloverEnd, int hashAreaSize) {
            this.size = size;
            this.count = count;
            this.tertiaryShift = tertiaryShift;
            this.hashArea = hashArea;
            this.names = names;
            this.spilloverEnd = spilloverEnd;
            this.hashAreaSize = hashAreaSize;
        }

        public static Buckets createTable(int size) {
            // Eight ints and two names per slot; spilloverEnd starts at 7 * size, the same offset
            // threshold() gives.
            int hashAreaSize = size << 3;
            int tertiaryShift = SymbolTable.calcTertiaryShift(size);
            return new Buckets(size, 0, tertiaryShift, new int[hashAreaSize], new String[size << 1],
                    hashAreaSize - size, hashAreaSize);
        }
    }
 }
