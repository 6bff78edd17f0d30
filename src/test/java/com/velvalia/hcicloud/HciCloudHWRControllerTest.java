package com.velvalia.hcicloud;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HciCloudHWRControllerTest {

    /** J4: a character drawn as three strokes (one dragged past the left edge) gives five candidates. */
    @Test
    public void drawnStrokesAreRecognisedIntoCandidates() {
        HciCloudHWRController hwr = HciCloudHWRController.instance();
        hwr.init(RuntimeEnvironment.getApplication());

        // StrokeMgr's format: x,y pairs; (-1,0) ends a stroke, (-1,-1) ends the character
        short[] points = { 10, 10, 60, 12, -1, 0, -5, 40, 55, 40, -1, 0, 5, 80, 70, 78, -1, 0, -1, -1 };
        hwr.recog(points, points.length / 2);

        assertEquals(Arrays.asList("三", "大", "小", "山", "口"), hwr.getRecogRet());
    }
}
