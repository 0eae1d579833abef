/*
 * Checks the date, duration, masking and validation helpers with fixed inputs. Date-time strings
 * are parsed and formatted back under one default zone, and each validator is tried with a value
 * that passes and one that fails.
 */
package app.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void formatsAndParsesDatesAndDurations() {
        // The default zone is set first so that the parse and the format below use the same
        // offset.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        long t = TimeUtils.parseDateTime("2020-01-02_03:04:05");
        assertEquals("2020-01-02 03:04:05", TimeUtils.formatDateTime(t));
        // An unparseable string yields 0 rather than an exception.
        assertEquals(0, TimeUtils.parseDateTime("bad"));
        assertEquals(t, TimeUtils.parseTime("yyyyMMddHHmmss", "20200102030405"));
        // 3665 s is 3600 + 60 + 5, so it prints as 1 hour, 1 minute and 5 seconds, each
        // zero-padded to two digits.
        assertEquals("01:01:05", TimeUtils.formatDuration(3665));
        // 1234567 ms drops its 567 ms remainder and leaves 1234 whole seconds, or 1234000 ms.
        assertEquals(1234000, TimeUtils.truncateToSeconds(1234567));
    }

    @Test
    public void masksAndValidates() {
        assertEquals("138****5678", TimeUtils.maskMiddle("13812345678"));
        // An end of 9, past the length of 4, is accepted: everything from index 2 to the end is
        // masked.
        assertEquals("ab**", TimeUtils.maskRange("abcd", 2, 9, '*'));
        assertTrue(TimeUtils.isInviteCode("AB1234"));
        // Five characters fail where six pass, so length is part of the invite-code rule.
        assertFalse(TimeUtils.isInviteCode("AB123"));
        assertTrue(TimeUtils.isUrl("https://www.example.com/a?b=1"));
        assertFalse(TimeUtils.isUrl("not a url"));
    }
}
