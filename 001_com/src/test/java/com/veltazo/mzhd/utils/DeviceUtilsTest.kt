/*
 * Checks that getSerialNumber returns the serial that Robolectric's ShadowBuild reports, set here
 * to a fixed sample value.
 */
package com.veltazo.mzhd.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeviceUtilsTest {
    @Test
    fun serialNumberIsTheDevicesSerialOnAndroid8AndLater() {
        ShadowBuild.setSerial("R58M31ABCDE")
        assertEquals("R58M31ABCDE", DeviceUtils.getSerialNumber())
    }
}
