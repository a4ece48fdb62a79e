package app.buffers;

import b.b.a.a.b.d_2;

import java.lang.ref.SoftReference;

 /**
  * Helper class holding per-thread, softly referenced {@link BufferRecycler}
  * and {@link d_2} instances.
  */
 public class BufferRecyclers {
     /**
      * Tracking is on only when the system property is exactly "true"; otherwise this is null and
      * plain soft references are used.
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
        BufferRecycler br = (ref == null) ? null : ref.get();
        
        if (br == null) {
            br = new BufferRecycler();
 
            if (TRACKER != null) {
                ref = TRACKER.trackBuffer(br);
            } else {
                ref = new SoftReference<BufferRecycler>(br);
            }
            byteBufferRef.set(ref);
        }
        return br;
    }

 
	 /**
	  * Per-thread and soft like the recycler, but never registered with the tracker.
	  */
	 public final static ThreadLocal<SoftReference<d_2>> textBufferRef = new ThreadLocal<SoftReference<d_2>>();
 
	 public static d_2 getTextBuffer() {
        SoftReference<d_2> ref = textBufferRef.get();
        d_2 tb = (ref == null) ? null : ref.get();

        if (tb == null) {
            tb = new d_2();
            ref = new SoftReference<d_2>(tb);
             textBufferRef.set(ref);
         }
         return tb;
     }

    public static byte[] encodeString(String text) {
         d_2 tb = getTextBuffer();
        return tb.a(text);
    }
}
