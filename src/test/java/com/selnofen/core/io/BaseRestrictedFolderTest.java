/*
 * Tests BaseRestrictedFolder by writing JsonRequestItem files into temporary folders. The tests
 * cover eviction of the oldest entry when the byte capacity would be exceeded, counting files left
 * by an earlier instance against capacity, and refusing items that are too large, expired or
 * cannot be written. Capacities are multiples of one item's file size measured on disk, so the
 * tests do not depend on the file format.
 */
package com.selnofen.core.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BaseRestrictedFolderTest {
    /**
     * An expiry far in the future keeps these items from ever counting as expired.
     */
    private static final long FAR = Long.MAX_VALUE;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Items of equal size: "#n" with n one digit. */
    private static JsonRequestItem item(int n) {
        return new JsonRequestItem("http://api.fontapp.example/drizzle/report", "{\"n\":" + n + "}", FAR);
    }

    /**
     * Writes one item into a fresh folder and returns its file length; every item from item() has
     * this size.
     */
    private long itemSize() throws Exception {
        File probe = tmp.newFolder();
        new BaseRestrictedFolder<JsonRequestItem>(probe, BaseRestrictedFolder.CAPACITY_1MB).put(item(0));
        return probe.listFiles()[0].length();
    }

    @Test
    public void theOldestItemGoesWhenTheFolderIsFull() throws Exception {
        long size = itemSize();
        File dir = tmp.newFolder();
        // Two and a half items of capacity hold two, so the third put must evict the first.
        BaseRestrictedFolder<JsonRequestItem> folder = new BaseRestrictedFolder<>(dir, size * 5 / 2);
        String first = folder.put(item(1));
        String second = folder.put(item(2));
        String third = folder.put(item(3));
        assertFalse(folder.contains(first));
        assertEquals(second, folder.getOldestKey());
        assertEquals("{\"n\":3}", folder.peek(third).getJsonData());

        // a folder opened again on the same files counts them against its capacity
        BaseRestrictedFolder<JsonRequestItem> reopened = new BaseRestrictedFolder<>(dir, size * 5 / 2);
        reopened.put(item(4));
        assertFalse(reopened.contains(second));
        // Only the files of items 3 and 4 remain.
        assertEquals(2, dir.list().length);
    }

    /** Items that cannot be kept: one larger than the whole folder, one already expired. */
    @Test
    public void anItemTooLargeOrExpiredIsNotKept() throws Exception {
        File dir = tmp.newFolder();
        BaseRestrictedFolder<JsonRequestItem> folder = new BaseRestrictedFolder<>(dir, 100);
        assertNull(folder.put(item(1)));
        // This expiry is one millisecond in the past.
        assertNull(folder.put(new JsonRequestItem("http://x.example/", "{}", System.currentTimeMillis() - 1)));
        assertEquals(0, dir.list().length);
    }

    @Test
    public void anItemWhoseFileCannotBeOpenedForWritingIsNotAdded() throws Exception {
        File dir = tmp.newFolder();
        BaseRestrictedFolder<JsonRequestItem> folder = new BaseRestrictedFolder<>(dir, BaseRestrictedFolder.CAPACITY_1MB);
        JsonRequestItem item = item(1);
        // a directory stands where the item's file would go
        assertTrue(new File(dir, String.valueOf(item.getItemTimestamp())).mkdir());
        assertNull(folder.put(item));
    }
}
