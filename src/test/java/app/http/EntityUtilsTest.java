/*
 * Checks that EntityUtils.toByteArray returns all 10000 bytes of an entity unchanged, and that it
 * refuses a null entity with IllegalArgumentException.
 */
package app.http;

import static org.junit.Assert.assertArrayEquals;

import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import org.junit.Test;

public class EntityUtilsTest {

    @Test
    public void readsWholeEntityPastTheFirstBuffer() throws Exception {
        byte[] body = new byte[10000];
        for (int i = 0; i < body.length; i++) {
            // The (byte) cast wraps every 256, so a byte that is dropped or repeated shifts the
            // pattern and fails the array comparison.
            body[i] = (byte) i;
        }
        assertArrayEquals(body, EntityUtils.toByteArray(new ByteArrayEntity(body)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullEntityIsRefused() throws Exception {
        EntityUtils.toByteArray(null);
    }
}
