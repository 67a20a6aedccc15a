/*
 * Checks under Robolectric that the process's application is an MfApplication left ready by
 * startup: the singleton is that object, and the main handler, session store and image loader are
 * set up.
 */
package com.miveto.speedtopic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The runner creates the application before the test, so startup has already run.
 */
@RunWith(RobolectricTestRunner.class)
public class MfApplicationTest {

	@Test
	public void theProcessStartsWithMfApplication() {
		MfApplication application = (MfApplication) RuntimeEnvironment.getApplication();
		assertSame(application, MfApplication.getInstance());
		assertNotNull(MfApplication.mainHandler);
		assertNotNull(application.sessionStore);
		assertTrue(ImageLoader.getInstance().isInited());
	}
}
