/*
 * Reads or discards the body of an HTTP entity. consume closes a streaming entity's content stream
 * without reading it. toByteArray reads the whole content into memory and closes the stream in
 * every case, including when reading fails.
 */
package app.http;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.util.Args;
import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.IOException;
import java.io.InputStream;

public final class EntityUtils {

    public static void consume(final HttpEntity entity) throws IOException {
        if (entity == null) {
            return;
        }
        // Non-streaming entities are left untouched.
        if (entity.isStreaming()) {
            final InputStream instream = entity.getContent();
            if (instream != null) {
                instream.close();
            }
        }
    }

    public static byte[] toByteArray(final HttpEntity entity) throws IOException {
        Args.notNull(entity, "Entity");
        final InputStream instream = entity.getContent();
        if (instream == null) {
            return null;
        }
        try {
            // The declared length must fit in an int because it sizes the first buffer; an unknown
            // length of -1 passes this check.
            Args.check(entity.getContentLength() <= Integer.MAX_VALUE,
                    "HTTP entity too large to be buffered in memory");
            int i = (int)entity.getContentLength();
            // A negative (unknown) length falls back to a 4096-byte starting capacity; the buffer
            // grows while appending, so the length is only a sizing hint.
            if (i < 0) {
                i = 4096;
            }
            final ByteArrayBuffer buffer = new ByteArrayBuffer(i);
            final byte[] tmp = new byte[4096];
            int l;
            while((l = instream.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
            return buffer.toByteArray();
        } finally {
            instream.close();
        }
    }

}
