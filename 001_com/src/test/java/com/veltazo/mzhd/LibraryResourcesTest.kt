/*
 * Reads the Material library's avd_show_password drawable from the test app's resources. It
 * collects the tag name of every start element that has an android:animation attribute. Exactly
 * two, both "target", shows the inline animations are still attached to their target elements.
 */
package com.veltazo.mzhd

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xmlpull.v1.XmlPullParser

/** Library resources as the build step rewrites them for aapt. */
@RunWith(RobolectricTestRunner::class)
class LibraryResourcesTest {
    @Test
    fun inlineAnimationsStayOnTheirTargets() {
        val xml = RuntimeEnvironment.getApplication().resources.getXml(com.google.android.material.R.drawable.avd_show_password)
        val animated = mutableListOf<String>()
        // Walks every parse event up to the end of the document, so nested tags are checked too.
        while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.eventType == XmlPullParser.START_TAG &&
                xml.getAttributeValue("http://schemas.android.com/apk/res/android", "animation") != null) animated += xml.name
        }
        assertEquals(listOf("target", "target"), animated)
    }
}
