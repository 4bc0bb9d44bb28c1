/*
 * Runs two Robolectric tests against ar, using files in a temporary folder that JUnit deletes
 * after each test. The first test builds a report over a written file and a header map, checks
 * each accessor against that file and those headers, then removes the report and reads the log
 * entry it left. The second test expects a file name with no dot to throw.
 */
package com.crashlytics.android.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The crash-report file ar: its names, files, headers and removal. */
@RunWith(RobolectricTestRunner.class)
public class ReportFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportNamesItsFileCopiesHeadersAndRemovesItself() throws Exception {
        File file = folder.newFile("crash.cls");
        FileWriter writer = new FileWriter(file);
        writer.write("trace");
        writer.close();
        Map<String, String> headers = new HashMap<>(Collections.singletonMap("session", "42"));
        ar report = new ar(file, headers);
        // The caller's map is changed after construction, yet the header assertion below still
        // expects only the session entry.
        headers.put("later", "x");

        assertEquals("crash.cls", report.a());
        assertEquals("crash", report.b());
        assertSame(file, report.c());
        assertArrayEquals(new File[]{file}, report.d());
        assertSame(ao.a_2.JAVA, report.g());
        assertEquals(Collections.singletonMap("session", "42"), report.e());
        try {
            report.e().put("k", "v");
            fail("headers must be read-only");
        } catch (UnsupportedOperationException expected) {
        }

        // The expected headers here are ap.a_4 plus the session entry, for the report built over
        // empty.cls.
        Map<String, String> withDefaults = new HashMap<>(ap.a_4);
        withDefaults.put("session", "42");
        assertEquals(withDefaults, new ar(folder.newFile("empty.cls"), Collections.singletonMap("session", "42")).e());

        report.f();
        assertFalse(file.exists());
        // The first entry logged under this tag is the one read, so no other log under that tag
        // may come earlier in this test.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("CrashlyticsCore").get(0);
        assertEquals("Removing report at " + file.getPath(), item.msg);
    }

    @Test
    public void nameWithoutDotHasNoBaseName() throws Exception {
        try {
            new ar(folder.newFile("crash")).b();
            fail("a name without a dot has no base name");
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }
}
