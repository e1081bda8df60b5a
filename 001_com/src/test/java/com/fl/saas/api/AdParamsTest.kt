/*
 * Tests that AdParams.Builder copies each width, height and flag into the built AdParams. It also
 * checks that a flag setter called with false undoes an earlier call to its no-argument form.
 */
package com.fl.saas.api

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AdParamsTest {
    @Test
    fun builderCarriesTheSettings() {
        val params = AdParams.Builder("slot").setExpressWidth(360f).setExpressHeight(240f).setImageAcceptedWidth(1080)
            .setImageAcceptedHeight(1920).setExpressAutoHeight().setExpressFullWidth().setUseSurfaceView(true).build()
        assertEquals("slot", params.key)
        assertEquals(360f, params.expressWidth)
        assertEquals(240f, params.expressHeight)
        assertEquals(1080, params.imageAcceptedWidth)
        assertEquals(1920, params.imageAcceptedHeight)
        assertTrue(params.isExpressAutoHeight && params.isExpressFullWidth && params.isUseSurfaceView)
        // The no-argument setExpressAutoHeight turns the flag on, but the later false call must
        // win. setUseSurfaceView is never called here, so it must read false.
        val off = AdParams.Builder("slot").setExpressAutoHeight().setExpressAutoHeight(false).setExpressFullWidth(false).build()
        assertFalse(off.isExpressAutoHeight || off.isExpressFullWidth || off.isUseSurfaceView)
    }

    @Test
    fun negativeHeightMeansAuto() {
        // A height of -1 is expected to come back as 0, not as the negative value.
        assertEquals(0f, AdParams.Builder("slot").setExpressHeight(-1f).build().expressHeight)
    }
}
