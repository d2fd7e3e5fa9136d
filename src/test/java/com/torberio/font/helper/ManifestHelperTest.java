package com.torberio.font.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestHelperTest {
    @Test
    public void channelComesFromTheManifest() {
        assertEquals("standin", new ManifestHelper(RuntimeEnvironment.getApplication()).getChannel());
    }
}
