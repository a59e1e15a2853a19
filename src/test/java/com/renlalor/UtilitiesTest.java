/*
 * Unit tests for the string helpers in PString, StyleDate date arithmetic and formatting, the
 * Scheduler thread, BytePump stream copying, TextFilter line filtering and WrappedException. Each
 * test builds its own objects. Only the scheduler test depends on timing, through sleeps of a
 * second or more.
 */
package com.renlalor;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

/** String, date, scheduling, stream and exception utilities. */
public class UtilitiesTest {

    @Test
    public void pstringHelpers() {
        assertEquals("{1,2,3}", PString.toString(new int[] {1, 2, 3}));
        assertEquals("null", PString.toString(null));
        // intValue returns the default when the whole string is not an integer, so "12a" gives 7.
        assertEquals(12, PString.intValue("12", 7));
        assertEquals(7, PString.intValue("12a", 7));
        assertEquals("a", PString.upTo("a.b.c", "."));
        assertEquals("a.b", PString.upToLast("a.b.c", "."));
        assertEquals("b.c", PString.after("a.b.c", "."));
        assertEquals("c", PString.afterLast("a.b.c", "."));
        // When the separator is not found, after returns the whole string.
        assertEquals("abc", PString.after("abc", "."));
        assertEquals("00042", PString.padLeft("42", 5, '0'));
        assertEquals("42...", PString.padRight("42", 5, '.'));
        // Padding never truncates, so a longer string comes back unchanged.
        assertEquals("toolong", PString.padLeft("toolong", 3, ' '));
        // The replaced text is not scanned again, so each of the three a's becomes aa once.
        assertEquals("aaaaaa", PString.subst("aaa", "a", "aa"));
        assertEquals("Mary&nbsp;had", PString.subst("Mary had", " ", "&nbsp;"));
    }

    @Test
    public void styleDateArithmeticAndFormats() throws Exception {
        StyleDate sd = new StyleDate();
        sd.setDate("01/31/2024");
        // Adding a month to January 31 stops at the last day of February, the 29th in the leap
        // year 2024.
        sd.addMonths(1);
        assertEquals("02/29/2024", sd.format());
        assertEquals("2024-02-29", sd.sqlFormat());
        // Day 32 of February 2024 rolls over: 29 days, then 3 more, giving March 3.
        sd.setDay(32);
        assertEquals("03/03/2024", sd.toString());
        sd.addDays(-3);
        sd.addYears(1);
        // After 3 days back to 02/29/2024 and a year on to 02/28/2025, month 0, which is January
        // as in Calendar, gives 01/28/2025.
        sd.setMonth(0);
        assertEquals("01/28/2025", sd.format());

        StyleDate copy = new StyleDate(sd);
        copy.setFormat("yyyy.MM.dd EEE");
        copy.setLocale(java.util.Locale.US);
        // One day in milliseconds moves the copy to Wednesday, January 29, while sd stays on the
        // 28th.
        copy.addMillis(24L * 3600 * 1000);
        assertEquals("2025.01.29 Wed", copy.format());
        assertTrue(copy.after(sd) && sd.before(copy));

        // Setting Monday stays within the same week, moving back from Wednesday the 29th to Monday
        // the 27th.
        copy.setDayOfWeek(Calendar.MONDAY);
        assertEquals("2025.01.27 Mon", copy.format());

        // Epoch 0 shown in GMT+05:00 is 05:00 on January 1 1970, and the German locale takes
        // Monday as the first day of the week.
        StyleDate week = new StyleDate(0L);
        week.setFormat("yyyy-MM-dd HH:mm");
        week.setTimeZone(java.util.TimeZone.getTimeZone("GMT+05:00"));
        week.setLocale(java.util.Locale.GERMANY);
        assertEquals("1970-01-01 05:00", week.format());
        week.addDays(3);
        // Three days on is Sunday, January 4; the Monday of that week is December 29, 1969.
        week.setDayOfWeek(week.getFirstDayOfWeek());
        assertEquals("1969-12-29 05:00", week.format());
    }

    @Test
    public void schedulerRunsAJobUntilRemoved() throws Exception {
        Scheduler s = new Scheduler();
        // As a daemon, a leftover scheduler thread does not keep the JVM alive.
        s.setDaemon(true);
        s.start();
        AtomicInteger runs = new AtomicInteger();
        Runnable job = runs::incrementAndGet;
        s.scheduleJob(job, 1);
        Thread.sleep(2500);
        assertTrue(runs.get() >= 1);
        s.removeJob(job);
        assertEquals(0, s.getJobCount());
        int seen = runs.get();
        // After removeJob, the count must not change over this further sleep.
        Thread.sleep(1500);
        assertEquals(seen, runs.get());
        s.interrupt();
    }

    @Test
    public void bytePumpCopiesAStream() throws Exception {
        byte[] data = new byte[2500];
        // The values wrap every 256 bytes, so any dropped or reordered chunk changes the output.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BytePump pump = new BytePump(new ByteArrayInputStream(data), out);
        pump.start();
        // join waits for the pump thread to finish copying before the output is checked.
        pump.join();
        assertArrayEquals(data, out.toByteArray());
    }

    @Test
    public void textFilterFiltersAFileIntoAnother() throws IOException {
        File dir = Files.createTempDirectory("filter").toFile();
        File in = new File(dir, "in.txt");
        File out = new File(dir, "out.txt");
        Files.write(in.toPath(), "one\ntwo\n".getBytes());
        new TextFilter() {
            // w is the filter's output writer.
            public void handleLine(String line) { w.println(line.toUpperCase()); }
            public void handleEOF() { w.println("END"); }
        }.filter(new String[] {in.getPath(), out.getPath()});
        assertEquals("ONE\nTWO\nEND\n", new String(Files.readAllBytes(out.toPath())));
    }

    @Test
    public void wrappedExceptionHandsBackWhatItWraps() {
        IOException cause = new IOException("disk");
        WrappedException e = new WrappedException(cause, "saving");
        assertSame(cause, e.getException());
        // toString joins the wrapper's class name and message with the wrapped exception's
        // toString.
        assertEquals("WrappedException: saving; java.io.IOException: disk", e.toString());
    }
}
