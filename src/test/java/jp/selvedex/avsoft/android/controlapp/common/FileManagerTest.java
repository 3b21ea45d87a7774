/*
 * Exercises FileManager's path-based file operations in the order boot and download use them. A
 * zip built in memory is saved under DOWNLOAD, unzipped and deleted; its folder is moved into
 * HTML, read back and given a content URI; and HTML is deleted twice.
 */
package jp.selvedex.avsoft.android.controlapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.selvedex.avsoft.android.controlapp.common.File.FileManager;

/** An HTML package zip saved, unzipped, moved into HTML/ and deleted, as boot and download do. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    @Test
    public void unzipsMovesAndDeletesAPackage() throws Exception {
        FileManager fm = FileManager.getInstance();
        // init with the application must come first; every later call takes its paths relative to
        // what init sets up.
        fm.init(RuntimeEnvironment.getApplication());
        // saveFile takes the bytes, the file name and the directory, in that order.
        fm.saveFile(zip("basic/Index.html", "<html/>", "basic/js/Version.js", "var v=1;"), "basic.zip", "DOWNLOAD");
        // unzip extracts beside the zip, so the basic folder appears under DOWNLOAD.
        assertTrue(fm.unzip("basic.zip", "DOWNLOAD"));
        assertTrue(fm.deleteFile("basic.zip", "DOWNLOAD"));
        assertFalse(fm.isFile("basic.zip", "DOWNLOAD"));

        // moveFile takes a name, its source directory and its target directory; the source must be
        // gone afterwards.
        assertTrue(fm.moveFile("basic", "DOWNLOAD", "HTML"));
        assertFalse(fm.isDirectory("DOWNLOAD/basic"));
        // The moved file is still readable by name and its new directory, with the same bytes.
        assertEquals("var v=1;", new String(fm.readFile("Version.js", "HTML/basic/js"), StandardCharsets.UTF_8));
        assertTrue(fm.getContentUri("HTML/basic/Index.html").startsWith("file:///"));

        fm.deleteDirectory("HTML");
        assertFalse(fm.isDirectory("HTML"));
        // A second delete of a missing directory must not throw.
        fm.deleteDirectory("HTML"); // quiet when absent
    }

    /**
     * Builds a zip in memory from pairs of entry name and UTF-8 text; for example ("a.txt", "x")
     * gives one entry a.txt holding the single byte x.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Steps two items at a time, so an odd-length argument list would read past its end on
            // the last pair.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
