/*
 * Checks FileUtils against real files in a JUnit temporary folder: apkIsExist reports whether a
 * path exists and deletes it only when its flag is true, and deleteFile empties a tree but removes
 * folders only when asked.
 */
package com.zalvelin.chanshike.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class FileUtilsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun apkIsExistAnswersExistenceAndDeletesOnlyWhenAsked() {
        val apk = tmp.newFile("a.apk")
        assertTrue(FileUtils.apkIsExist(apk.path))
        assertTrue(apk.exists())
        assertTrue(FileUtils.apkIsExist(apk.path, true))
        assertFalse(apk.exists())
        assertFalse(FileUtils.apkIsExist(apk.path))
    }

    @Test
    fun deleteFileEmptiesTheTreeAndRemovesFoldersOnlyWhenAsked() {
        val root = tmp.newFolder("root")
        File(root, "sub/deeper").mkdirs()
        File(root, "sub/deeper/x.apk").writeText("x")
        File(root, "y.apk").writeText("y")
        FileUtils.deleteFile(root)
        // After the first call both apk files are gone, the nested one included, yet sub and
        // deeper remain.
        assertEquals(listOf("sub"), root.list()!!.toList())
        assertTrue(File(root, "sub/deeper").list()!!.isEmpty())
        FileUtils.deleteFile(root, true)
        assertFalse(root.exists())
    }
}
