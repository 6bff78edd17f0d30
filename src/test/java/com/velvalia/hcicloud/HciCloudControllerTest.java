package com.velvalia.hcicloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HciCloudControllerTest {

    /** J2: the engine starts, but with no licence its capability check fails, so no play mode opens. */
    @Test
    public void licenceCheckRefuses() {
        HciCloudController.instance().init(RuntimeEnvironment.getApplication());
        assertTrue(HciCloudController.isHciCloudApiOk);
        assertFalse(HciCloudController.instance().isCapabilityOk());

        HciCloudController.instance().reInit();
        assertFalse(HciCloudController.instance().isCapabilityOk());
    }
}
