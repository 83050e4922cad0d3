package com.elridex.music.util;

import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.elridex.music.activity.ContextApplication;
import com.elridex.music.exception.KmusicException;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** RequestManager's offline branch, with the parameters ContextApplication sets up. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

	@Test
	public void cachedCallOfflineWithNothingStoredThrows() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
			Shadows.shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		new File(ContextApplication.DIR_CACHE + "getHotWork").delete();
		assertThrows(KmusicException.class, RequestManager::getHotWork);
	}
}
