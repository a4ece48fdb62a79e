/*
 * Checks, under Robolectric with a plain Application in place of the app's own, that the app's
 * string resources still resolve: app_name must read apcc.
 */
package com.prilarel.apcc;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void appResourcesAreFoundUnderRobolectric() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("apcc", context.getString(R.string.app_name));
    }
}
