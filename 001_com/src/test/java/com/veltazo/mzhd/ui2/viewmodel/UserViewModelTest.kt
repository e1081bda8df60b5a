/*
 * Tests UserViewModel's requests against TestBackend. User info is fetched with the token and
 * encrypted tv-aid and tv-bundle headers, and the result is saved into SpUtil. Init config is sent
 * with no token header once the token key is removed. An unknown token clears the saved user.
 * decrypt() lets the test compare the encrypted headers with the values HeaderHelper produces.
 */
package com.veltazo.mzhd.ui2.viewmodel

import android.util.Base64
import com.veltazo.mzhd.AppDriver
import com.veltazo.mzhd.TestBackend
import com.veltazo.mzhd.utils.AESUtil
import com.veltazo.mzhd.utils.HeaderHelper
import com.veltazo.mzhd.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class UserViewModelTest {
    private val backend = TestBackend.server

    /** What the backend does with tv-aid / tv-bundle: AES/CBC with the key and IV it shares with the app. */
    private fun decrypt(value: String?): String {
        // The key and IV are private statics of AESUtil, read by reflection so the test shares
        // them without copying them.
        val key = ReflectionHelpers.getStaticField<String>(AESUtil::class.java, "AES_KEY")
        val iv = ReflectionHelpers.getStaticField<String>(AESUtil::class.java, "AES_IV")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        return String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)))
    }

    @Test
    fun userInfoOfTheTokensUserIsSavedWithTheHeadersTheBackendChecks() {
        val token = TestBackend.login("openid-headers")
        SpUtil.put("sp.reward.uuid", "reward-uuid")
        UserViewModel().getUserInfo()
        // Waiting for a request with the reward uuid skips any earlier info request, so the last
        // one read next belongs to this call.
        assertTrue(AppDriver.runUntil { backend.requestsTo("/api/user/info/mine").any { it.headers["tv-uuid"] == "reward-uuid" } })
        val request = backend.requestsTo("/api/user/info/mine").last()
        assertEquals(token, request.headers["tv-token"])
        assertEquals(HeaderHelper.getAuth2(RuntimeEnvironment.getApplication()), decrypt(request.headers["tv-aid"]))
        assertEquals(HeaderHelper.bundleStr, decrypt(request.headers["tv-bundle"]))
        // The response is saved under sp.user.name and sp.user.id, matching the backend user for
        // this token.
        assertEquals("tester", SpUtil.getString("sp.user.name"))
        assertEquals(backend.usersByToken[token]!!.userId, SpUtil.getString("sp.user.id"))
        val before = backend.requestsTo("/api/open/serve/init").size
        // Removing the token key makes the init request carry no tv-token header at all.
        SpUtil.removeKey("sp.user.access_token")
        UserViewModel().getInitConfig()
        assertTrue(AppDriver.runUntil { backend.requestsTo("/api/open/serve/init").size > before })
        assertEquals(null, backend.requestsTo("/api/open/serve/init").last().headers["tv-token"])
    }

    @Test
    fun unknownTokenLogsTheUserOut() {
        TestBackend.login()
        SpUtil.put("sp.user.access_token", "unknown")
        UserViewModel().getUserInfo()
        // The backend rejects the unknown token, and the wait ends once the stored user id has
        // been cleared.
        assertTrue(AppDriver.runUntil { SpUtil.getString("sp.user.id").isNullOrEmpty() })
    }
}
