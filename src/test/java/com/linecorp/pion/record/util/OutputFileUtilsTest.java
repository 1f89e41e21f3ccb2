/*
 * Checks OutputFileUtils' file naming, output-directory creation, path building and free-name
 * checks, and moving a finished file to a stamped name and deleting it, using a JUnit temporary
 * folder for the files.
 */
package com.linecorp.pion.record.util;

import static com.linecorp.pion.record.util.OutputFileUtils.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutputFileUtilsTest {
    /**
     * Matches the prefix s, an underscore and a stamp of the form dddd-dd-dd-dd_dd_dd. In the
     * tests below, a nonzero index adds (n) before the extension, and true gives .mp4 where false
     * gives .png.
     */
    private static final String STAMP = "s_\\d{4}-\\d\\d-\\d\\d-\\d\\d_\\d\\d_\\d\\d";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void namesAndHash() {
        assertTrue(getOutputFileName("s", 0, true).matches(STAMP + "\\.mp4"));
        assertTrue(getOutputFileName("s", 2, false).matches(STAMP + "\\(2\\)\\.png"));
        assertTrue(getHashFileName("s", 0, true).matches("[0-9a-f]{32}"));
    }

    @Test
    public void rootDirAndPaths() throws IOException {
        File dir = new File(tmp.getRoot(), "a/b");
        assertFalse(createAndCheckOutputRootDir(null));
        assertTrue(createAndCheckOutputRootDir(dir));
        assertFalse(createAndCheckOutputRootDir(tmp.newFile("f")));
        assertEquals(dir.getAbsolutePath() + File.separator + "x.mp4", getOutputFilePath(dir, "x.mp4"));
        // An empty file name or a missing directory gives an empty string rather than a partial
        // path.
        assertEquals("", getOutputFilePath(dir, ""));
        assertEquals("", getOutputFilePath(new File(tmp.getRoot(), "none"), "x.mp4"));
    }

    @Test
    public void renameAndRemove() throws IOException {
        File dir = tmp.getRoot();
        File old = tmp.newFile("old.mp4");
        assertFalse(isValidOutputFilePath(dir.getPath(), "old.mp4"));
        assertTrue(isValidOutputFilePath(dir.getPath(), "free.mp4"));
        // Moving old.mp4 into the same folder under a stamped name removes the source; repeating
        // the move once the source is gone returns an empty string.
        File moved = new File(getValidOutputFilePath(old.getPath(), dir, "s", 0, true));
        assertFalse(old.exists());
        assertEquals(dir, moved.getParentFile());
        assertTrue(moved.getName().matches(STAMP + "\\.mp4"));
        assertEquals("", getValidOutputFilePath(old.getPath(), dir, "s", 0, true));
        assertTrue(removeInvalidOutputFile(moved.getPath()));
        assertFalse(removeInvalidOutputFile(moved.getPath()));
        assertFalse(removeInvalidOutputFile(dir.getPath()));
    }
}
