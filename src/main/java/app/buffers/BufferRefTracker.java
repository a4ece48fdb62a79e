package app.buffers;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

 /**
  * Tracks soft references to {@link BufferRecycler} instances and drops those
  * that have been cleared. Used by {@link BufferRecyclers#TRACKER} if the tracking property is set.
  */
 public class BufferRefTracker {
     private static final class Holder {
         /**
          * Created on the first getInstance() call; class initialization makes that thread-safe.
          */
         public final static BufferRefTracker INSTANCE = new BufferRefTracker();
     }
 
    public static BufferRefTracker getInstance() { return Holder.INSTANCE; }

     public final Object lock = new Object();
 
     /**
      * Keeps the soft references themselves reachable so they can be queued once cleared; the
      * values are always true.
      */
     public final Map<SoftReference<BufferRecycler>, Boolean> trackedRefs
             = new ConcurrentHashMap<SoftReference<BufferRecycler>,Boolean>();

    public final ReferenceQueue<BufferRecycler> refQueue
             = new ReferenceQueue<BufferRecycler>();

     /*
    /**********************************************************************
    /* Public API
    /**********************************************************************
*/
 
     public final void expungeStaleRefs() {
        SoftReference<BufferRecycler> ref;
         // poll() does not block, so the loop stops as soon as no cleared reference is waiting.
         while ((ref = (SoftReference<BufferRecycler>) refQueue.poll()) != null) {
            trackedRefs.remove(ref);
         }
     }

    public SoftReference<BufferRecycler> trackBuffer(BufferRecycler br) {
        // Registering with refQueue makes the collector enqueue this reference once its recycler
        // is cleared.
        SoftReference<BufferRecycler> ref = new SoftReference<BufferRecycler>(br, refQueue);
         trackedRefs.put(ref, true);
 
         // also, expunge any older candidates
         expungeStaleRefs();
         return ref;
     }
 
 }
