/*
 * Checks that starting the application under Robolectric initialises the image loader, sets a
 * cache directory path, installs AppException as the default uncaught exception handler and
 * creates AppContext.options.
 */
package com.evrevex.qushimarket;

import static org.junit.Assert.*;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void onCreateInitialisesImageLoaderCacheAndCrashHandler() {
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(AppContext.getCacheDirPath());
        assertSame(AppException.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(AppContext.options);
    }
}
