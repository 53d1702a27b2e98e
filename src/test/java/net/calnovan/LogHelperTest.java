package net.calnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Log;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {
    @Before
    public void setUp() {
        ShadowLog.clear();
        // The tag provider is shared by all tests, so each test starts again from the same
        // settings.
        LogHelper.getTagProvider().setTag("gamehub").setLogcatEnabled(true).setFileEnabled(false).setMethodCount(0);
    }

    @After
    public void tearDown() {
        LogHelper.getTagProvider().setLogcatEnabled(false).setFileEnabled(false);
    }

    private static List<String> lines(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void logsToLogcatWithLevelAndTag() {
        Bundle bundle = new Bundle();
        bundle.putIntArray("ids", new int[]{1, 2});
        LogHelper.logErrorTagged("net", bundle);
        LogHelper.logInfo("plain");

        ShadowLog.LogItem item = ShadowLog.getLogsForTag("net").get(0);
        assertEquals(Log.ERROR, item.type);
        // Every logged message starts with one space, here ahead of the formatted Bundle.
        assertEquals(" Bundle { ids=[1, 2] }", item.msg);
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("gamehub").get(0).type);
    }

    @Test
    public void writesToTheLogFileWhenAsked() throws Exception {
        LogHelper.getTagProvider().setLogcatEnabled(false).setFileEnabled(true);
        File file = new File(LogHelper.getTagProvider().getDirPath(), LogHelper.getTagProvider().getFileName());
        file.delete();
        LogHelper.logDebug("to the file");
        // Waits for an empty task on the file executor. This assumes tasks run in order, so the
        // write queued before it has finished.
        LogHelper.getTagProvider().getExecutor().submit(() -> { }).get(5, TimeUnit.SECONDS);

        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).endsWith("] to the file"));
        assertTrue(lines("gamehub").isEmpty());
    }

    @Test
    public void emptyLongAndThrowableMessages() {
        LogHelper.logError("a", "");
        // An empty message is logged as this placeholder.
        assertEquals(" Empty/NULL log message", lines("a").get(0));

        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 9000; i++) {
            longText.append('x');
        }
        LogHelper.logError("b", longText);
        assertEquals(3, lines("b").size());
        // 9000 characters come out as three pieces; the last holds the remaining 1000 x's plus the
        // leading space.
        assertEquals(1001, lines("b").get(2).length());

        LogHelper.logError("c", new IllegalStateException("outer", new RuntimeException("root")));
        List<String> c = lines("c");
        // The root cause prints first; the outer exception follows as an indented "Caused by".
        assertEquals(" java.lang.RuntimeException: root", c.get(0));
        assertTrue(c.contains("  Caused by: java.lang.IllegalStateException: outer"));
    }

    @Test
    public void wellFormedXmlComesBackIndented() {
        String xml = ObjectFormatter.format("<a><b>x</b></a>", 2);
        // The second argument is the indent width; the output gains an XML declaration.
        assertTrue(xml, xml.startsWith("<?xml") && xml.contains("\n  <b>x</b>"));
    }
}
