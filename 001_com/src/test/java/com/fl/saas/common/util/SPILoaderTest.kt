/*
 * Tests SPILoader.loadSPINames against class loaders built from temporary directories. Each
 * directory holds one META-INF/services file for Runnable.
 */
package com.fl.saas.common.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class SPILoaderTest {
    /**
     * Each text becomes its own directory on the loader's path, so several services files are read
     * together. The null parent keeps the test's own class path out of the lookup.
     */
    private fun loaderWith(vararg files: String) = URLClassLoader(files.map { text ->
        val dir = Files.createTempDirectory("spi").toFile()
        File(dir, "META-INF/services/" + Runnable::class.java.name).apply { parentFile.mkdirs(); writeText(text) }
        dir.toURI().toURL()
    }.toTypedArray(), null)

    @Test
    fun readsProviderNamesFromTheServicesFiles() {
        // The names from both files come back in path order, and the trailing comment is cut off.
        val names = SPILoader.loadSPINames(loaderWith("a.First\n", "b.Second # two\n"), Runnable::class.java)
        assertEquals(listOf("a.First", "b.Second"), names)
    }

    @Test
    fun skipsCommentsBlanksBadNamesAndDuplicates() {
        // Only a.Good and a.Good2 are expected. The repeated a.Good is dropped, as are names with
        // a space, tab or dash and a name that starts with a digit. The spaces around the first
        // a.Good are trimmed.
        val text = "# providers\n\n  a.Good  \na.Good\nbad name\n1a.Bad\na.Ba-d\na.Good2 # trailing\na.Tab\tbed\n"
        assertEquals(listOf("a.Good", "a.Good2"), SPILoader.loadSPINames(loaderWith(text), Runnable::class.java))
    }

    @Test
    fun withNoServicesFileTheAssetsAreReadAndNoneHereGivesNothing() {
        // With no services file at all, the result is an empty list rather than an error.
        assertEquals(listOf<String>(), SPILoader.loadSPINames(loaderWith(), Runnable::class.java))
    }
}
