/*
 * Checks DorratecUtils' pure helpers directly, with no Android runtime: e-mail characters,
 * password length, birth-date format and the 18-year limit, the Polish plural of points, and the
 * conversion of server UTC timestamps to local time, with the default time zone set and then
 * restored.
 */
package pl.com.dorratec.kochamwino.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The input rules of sign-up, set-up and password screens, the points
 * label of the card and profile and the comment times of the wine card.
 */
public class DorratecUtilsTest {

    @Test
    public void mailMayHoldOnlyAddressCharacters() {
        // Only the characters are checked, not the shape: an empty string and an address with no
        // domain both pass.
        assertTrue(DorratecUtils.validateMail(""));
        assertTrue(DorratecUtils.validateMail("jan.kowalski+wino@"));
        assertTrue(DorratecUtils.validateMail("Jan_K-1%x@sklep.example"));
        assertFalse(DorratecUtils.validateMail("jan kowalski@sklep.example"));
        // Letters outside ASCII such as ł are refused.
        assertFalse(DorratecUtils.validateMail("łukasz@sklep.example"));
    }

    @Test
    public void passwordNeedsEightCharactersBesidesBlanks() {
        assertTrue(DorratecUtils.validatePassword("abcd1234"));
        assertFalse(DorratecUtils.validatePassword("abc1234"));
        // Blanks do not count: the trimmed text has seven characters, one short of eight.
        assertFalse(DorratecUtils.validatePassword("  abc1234  "));
    }

    @Test
    public void dateOfBirthIsACalendarDateAndEighteenYearsAgoAtLeast() {
        // Leap days follow the calendar. 2000 is a leap year and 2001 is not, April has 30 days,
        // and exactly eight digits are needed.
        assertTrue(DorratecUtils.validateDate("29022000"));
        assertFalse(DorratecUtils.validateDate("29022001"));
        assertFalse(DorratecUtils.validateDate("31042000"));
        assertFalse(DorratecUtils.validateDate("1012000"));
        assertFalse(DorratecUtils.validateDate("01.01.00"));

        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy", Locale.US);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -18);
        assertTrue(DorratecUtils.isUserOver18(format.format(day.getTime())));
        // The day eighteen years ago passes, and one day later fails, so the limit is inclusive.
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertFalse(DorratecUtils.isUserOver18(format.format(day.getTime())));
    }

    @Test
    public void pointsTakeThePolishForm() {
        assertEquals("punkt", DorratecUtils.getPoints(1));
        assertEquals("punkty", DorratecUtils.getPoints(3));
        assertEquals("punkty", DorratecUtils.getPoints(22));
        assertEquals("punktów", DorratecUtils.getPoints(0));
        assertEquals("punktów", DorratecUtils.getPoints(5));
        assertEquals("punktów", DorratecUtils.getPoints(13));
        assertEquals("punktów", DorratecUtils.getPoints(21));
        assertEquals("punktów", DorratecUtils.getPoints(112));
    }

    @Test
    public void serverTimeIsShownInLocalTime() {
        TimeZone before = TimeZone.getDefault();
        // Warsaw is UTC+1 in March and UTC+2 in July, so 22:30 UTC becomes 00:30 on the next day.
        // Seconds and fractions are dropped.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
        try {
            assertEquals("04.03.2021 11:15", DorratecUtils.convertFromUTCToLocal("2021-03-04T10:15:30.000Z"));
            assertEquals("02.07.2021 00:30", DorratecUtils.convertFromUTCToLocal("2021-07-01T22:30:00Z"));
            assertEquals("", DorratecUtils.convertFromUTCToLocal(""));
        } finally {
            // The default zone is shared by every test in the JVM, so it is restored even when an
            // assertion fails.
            TimeZone.setDefault(before);
        }
    }
}
