/*
 * Checks how NumberUtils.extractNumber turns spoken English number words into a digit string.
 * Single words, tens, compounds, a decimal after "point" and zero come back with no leading zeros.
 * A word it cannot read gives the string "ERROR". Scale words keep their zero groups, and a later
 * word fills only the last group.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberUtilsTest {

    @Test
    public void spokenNumberWordsGiveTheNumberWithoutPaddingAndUnreadWordsAreRefused() {
        assertEquals("3", NumberUtils.extractNumber("three"));
        assertEquals("40", NumberUtils.extractNumber("forty"));
        assertEquals("55", NumberUtils.extractNumber("fifty five"));
        assertEquals("3.5", NumberUtils.extractNumber("three point five"));
        assertEquals("0", NumberUtils.extractNumber("zero"));
        assertEquals("ERROR", NumberUtils.extractNumber("banana"));
    }

    @Test
    public void spokenNumbersKeepTheZeroGroupsOfScaleWordsWithNothingAfterThem() {
        assertEquals("2000", NumberUtils.extractNumber("two thousand"));
        assertEquals("1000000", NumberUtils.extractNumber("one million"));
        // "Five" lands in the units, so every group between it and the million stays zero: 1
        // followed by 000005.
        assertEquals("1000005", NumberUtils.extractNumber("one million five"));
    }
}
