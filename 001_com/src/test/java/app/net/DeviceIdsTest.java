/*
 * Checks that DeviceIds makes client and open udids that IdUtils accepts, stores them in
 * preferences and hands the same values to later instances. It also checks that a random open udid
 * is left-padded with F to 13 characters. Further, a stored client id that is not valid is
 * replaced, and a valid android_id becomes the open udid.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.bytedance.bdinstall.IdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Provider;
import java.security.SecureRandomSpi;
import java.security.Security;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {
    /** A SecureRandom that only gives zero bytes, so the random open udid is 0. */
    public static final class ZeroRandom extends SecureRandomSpi {
        @Override protected void engineSetSeed(byte[] seed) { }
        @Override protected void engineNextBytes(byte[] bytes) { java.util.Arrays.fill(bytes, (byte) 0); }
        @Override protected byte[] engineGenerateSeed(int n) { return new byte[n]; }
    }

    @Test
    public void idsArePersistedAndReused() {
        DeviceIds first = new DeviceIds();
        String client = first.getClientUdid();
        String open = first.getOpenUdid(true);
        assertTrue(IdUtils.isValid(client) && IdUtils.isValid(open));
        DeviceIds second = new DeviceIds();
        assertEquals(client, second.getClientUdid());
        assertEquals(open, second.getOpenUdid(true));
        // The open udid is expected in preferences under the key "openudid".
        assertEquals(open, PrefsHelper.get(RuntimeEnvironment.getApplication()).getString("openudid", null));
    }

    @Test
    public void randomOpenUdidIsLeftPaddedWithFTo13() {
        // Inserting the provider at position 1 puts it ahead of all others, so a default
        // SecureRandom picks this implementation.
        Security.insertProviderAt(new Provider("Zero", "1", "zero random") {{
            put("SecureRandom.Zero", ZeroRandom.class.getName());
        }}, 1);
        try {
            assertEquals("FFFFFFFFFFFF0", new DeviceIds().getOpenUdid(true));
        } finally {
            // Removed in finally so that later tests get real random bytes again.
            Security.removeProvider("Zero");
        }
    }

    @Test
    public void validAndroidIdIsTheOpenUdidAndInvalidStoredIdsAreReplaced() {
        // commit writes synchronously, so the next DeviceIds already sees the invalid stored id.
        PrefsHelper.get(RuntimeEnvironment.getApplication()).edit().putString("clientudid", "not-hex").commit();
        assertNotEquals("not-hex", new DeviceIds().getClientUdid());
        // The value set under "android_id" in Settings.Secure is expected back unchanged as the
        // open udid.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "0123456789abcdef");
        assertEquals("0123456789abcdef", new DeviceIds().getOpenUdid(true));
    }
}
