package com.velvalia.hanzihero;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

    /** J1: the process starts with the manifest's application, which loads the billing SDK's library. */
    @Test
    public void processStartsWithTheGameApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
    }
}
