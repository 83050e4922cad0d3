/*
 * Checks that with the app switched offline and no getHotWork cache file present,
 * RequestManager.getHotWork throws KmusicException.
 */
package com.elridex.music.util;

import static org.junit.Assert.assertThrows;

import com.elridex.music.activity.AppRunner;
import com.elridex.music.activity.ContextApplication;
import com.elridex.music.exception.KmusicException;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RequestManager's offline branch, with the parameters ContextApplication sets up. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

	@Test
	public void cachedCallOfflineWithNothingStoredThrows() {
		AppRunner.offline();
		// The delete result is ignored, so a file that never existed leaves the same starting
		// state.
		new File(ContextApplication.DIR_CACHE + "getHotWork").delete();
		assertThrows(KmusicException.class, RequestManager::getHotWork);
	}
}
