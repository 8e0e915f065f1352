/*
 * Exercises PrefsUtil's string preferences, its day arithmetic for a 30-day limit and its role
 * lookup in an ID token, all on Robolectric's application context. daysAgo builds the dd/MM/yyyy
 * strings fed to dateDifference, and idToken builds tokens from any JSON payload so the role check
 * can be given chosen claims.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PrefsUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // A JWT with the given payload; the signature is not read.
    private static String idToken(String payloadJson) {
        // URL-safe base64 with no '=' padding, the encoding JWT segments use; the three segments
        // are then joined with dots.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payloadJson.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        // Calendar.add rolls month and year, so 31 days back from 15 March in a non-leap year
        // gives 12/02; the format uses the default time zone.
        return new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
    }

    @Test
    public void signInDateIsFirstMissingThenKeepsTheSessionActive() {
        // A key never written reads back as "0", not null.
        assertEquals("0", PrefsUtil.getString("MSC_PREF", "date", context));
        PrefsUtil.putString("MSC_PREF", "date", PrefsUtil.currentDate(), context);
        // A date stored today is zero days old against the limit of 30.
        assertEquals(0L, (long) PrefsUtil.dateDifference(PrefsUtil.getString("MSC_PREF", "date", context), 30));
    }

    @Test
    public void sessionExpiresOnlyAfterThirtyDays() {
        // The limit is inclusive: 30 days old still gives something other than -1, while 31 days
        // gives -1.
        assertNotEquals(-1L, (long) PrefsUtil.dateDifference(daysAgo(30), 30));
        assertEquals(-1L, (long) PrefsUtil.dateDifference(daysAgo(31), 30));
    }

    @Test
    public void roleIsReadFromTheTokensRolesClaim() {
        // "?????" encodes to base64url characters that plain base64 does not use.
        String token = idToken("{\"name\":\"?????\",\"roles\":[\"Test.Reader\",\"Test.Assessor\"]}");
        assertTrue(PrefsUtil.hasRole(token, "Test.Assessor"));
        assertFalse(PrefsUtil.hasRole(token, "Test.Admin"));
        // A payload with no roles claim gives false.
        assertFalse(PrefsUtil.hasRole(idToken("{\"name\":\"?????\"}"), "Test.Assessor"));
    }
}
