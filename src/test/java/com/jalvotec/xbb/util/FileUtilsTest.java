/*
 * Checks FileUtils on a file in a folder not yet made: reading gives null before any write, an
 * appending write adds a line, a non-appending write replaces the contents, and delete removes the
 * file.
 */
package com.jalvotec.xbb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachWriteIsOneLineAppendedOrReplacing() {
        File file = new File(folder.getRoot(), "dir/push_noti_tmp");
        assertNull(FileUtils.readFileByLine(file));
        FileUtils.writeFile(file, "{\"a\":1}", true);
        FileUtils.writeFile(file, "{\"b\":2}", true);
        assertEquals(Arrays.asList("{\"a\":1}", "{\"b\":2}"), FileUtils.readFileByLine(file));
        FileUtils.writeFile(file, "{\"c\":3}", false);
        assertEquals(Arrays.asList("{\"c\":3}"), FileUtils.readFileByLine(file));
        FileUtils.deleteFile(file);
        assertFalse(file.exists());
    }
}
