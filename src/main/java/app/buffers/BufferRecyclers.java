/*
 * Hands each thread its own lazily created BufferRecycler and JsonStringEncoder, each held through
 * a SoftReference in a ThreadLocal so the garbage collector may reclaim them under memory
 * pressure. A cleared reference simply causes a new instance on the next call. When the tracking
 * system property is set, recycler references are also registered with the shared
 * BufferRefTracker.
 */
package app.buffers;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

import java.lang.ref.SoftReference;

 /**
  * Helper class holding per-thread, softly referenced {@link BufferRecycler}
  * and {@link JsonStringEncoder} instances.
  */
 public class BufferRecyclers {
     /**
      * Read once at class initialization; TRACKER stays null unless the property equals exactly
      * "true".
      */
     public final static BufferRefTracker TRACKER = "true".equals(System.getProperty("com.fasterxml.jackson.core.util.BufferRecyclers.trackReusableBuffers"))
             ? BufferRefTracker.getInstance() : null;

     /*
     /**********************************************************************
     /* Access to buffer recyclers
     /**********************************************************************
	*/

    public final static ThreadLocal<SoftReference<BufferRecycler>> byteBufferRef = new ThreadLocal<SoftReference<BufferRecycler>>();

    public static BufferRecycler getRecycler() {
        SoftReference<BufferRecycler> ref = byteBufferRef.get();
        // A missing ThreadLocal entry and a cleared soft reference both give null here, and both
        // lead to a new recycler.
        BufferRecycler br = (ref == null) ? null : ref.get();
        
        if (br == null) {
            br = new BufferRecycler();
 
            if (TRACKER != null) {
                // The tracked reference is bound to the tracker's queue, so it can be dropped from
                // the tracker's map once cleared.
                ref = TRACKER.trackBuffer(br);
            } else {
                ref = new SoftReference<BufferRecycler>(br);
            }
            byteBufferRef.set(ref);
        }
        return br;
    }

 
	 public final static ThreadLocal<SoftReference<JsonStringEncoder>> textBufferRef = new ThreadLocal<SoftReference<JsonStringEncoder>>();
 
	 /**
	  * Same lazy pattern as getRecycler, but encoder references are never tracked.
	  */
	 public static JsonStringEncoder getTextBuffer() {
        SoftReference<JsonStringEncoder> ref = textBufferRef.get();
        JsonStringEncoder tb = (ref == null) ? null : ref.get();

        if (tb == null) {
            tb = new JsonStringEncoder();
            ref = new SoftReference<JsonStringEncoder>(tb);
             textBufferRef.set(ref);
         }
         return tb;
     }

    /**
     * Uses the calling thread's cached encoder to produce UTF-8 bytes for the text.
     */
    public static byte[] encodeString(String text) {
         JsonStringEncoder tb = getTextBuffer();
        return tb.encodeAsUTF8(text);
    }
}
