/*
 * Checks what the application sets up at start. The service locator should hold the content uris
 * of each module, a preference store over one shared preferences file with ad ids already written,
 * and a message bus that delivers posts to registered subscribers.
 */
package com.gn.droidoptimizer;

import com.gn.codebase.core.PreferenceStore;
import com.gn.codebase.core.ServiceLocator;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    /**
     * Set by the bus when it delivers a String post to onMessage.
     */
    private String received;

    /**
     * Otto delivers a posted String to this method because this object is registered and the
     * parameter type matches.
     */
    @Subscribe
    public void onMessage(String message) {
        received = message;
    }

    @Test
    public void startUpInstallsTheLocatorWithItsStoresBusAndUris() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        ServiceLocator locator = ServiceLocator.instance;
        assertNotNull(locator);

        assertEquals("content://com.gn.appmanager.provider/app_info", locator.getDatabaseUri().get("CONTENT_URI_KEY_APP"));
        assertEquals("content://com.gn.trashcleaner.provider/white_list", locator.getDatabaseUri().get("CONTENT_URI_KEY_TRASH_CLEANER"));
        assertEquals("content://com.gn.droidfiles.provider/history", locator.getDatabaseUri().get("CONTENT_URI_KEY_HISTORY"));
        assertEquals("content://com.gn.datamonitor.provider/base_data", locator.getDatabaseUri().get("CONTENT_URI_KEY_APP_BASE_USAGE"));

        // The stored ad ids are written on start; every store reads the same preferences file.
        PreferenceStore other = new PreferenceStore(RuntimeEnvironment.getApplication());
        // A second store over the same file sees the value written at start, and sees a long
        // written through the locator's store.
        assertNotNull(other.getString("KEY_ADS_MAIN_BANNER", null));
        locator.getPreferenceStore().putLong("KEY_TEST", 42L);
        assertEquals(42L, other.getLong("KEY_TEST", 0L));

        locator.getMessageBus().register(this);
        // The assertion right after posting relies on the bus delivering synchronously on the
        // posting thread.
        locator.getMessageBus().post("hello");
        assertEquals("hello", received);
    }
}
