/*
 * Checks MemoryStatus.formatSize, which divides by 1024 for each step from B to GB, keeps up to
 * two decimals without trailing zeros and never goes past GB.
 */
package com.torberio.font.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Robolectric for its en-US default locale: the decimal sign follows the locale. */
@RunWith(RobolectricTestRunner.class)
public class MemoryStatusTest {
    @Test
    public void formatSizeSwitchesUnitAtEach1024() {
        assertEquals("1023B", MemoryStatus.formatSize(1023));
        assertEquals("1KB", MemoryStatus.formatSize(1024));
        assertEquals("1.5KB", MemoryStatus.formatSize(1536));
        assertEquals("1MB", MemoryStatus.formatSize(1024L * 1024));
        // 7340032 / 3 is 2446677 in integer division, about 2.3333 MB, which is shown as 2.33MB.
        assertEquals("2.33MB", MemoryStatus.formatSize(1024L * 1024 * 7 / 3));
        assertEquals("1GB", MemoryStatus.formatSize(1024L * 1024 * 1024));
        // 3 << 40 bytes is 3 × 1024 GB, and GB is the largest unit, so it shows 3072GB.
        assertEquals("3072GB", MemoryStatus.formatSize(3L << 40));
    }
}
