/*
 * Builds a download folder in Robolectric's external storage holding an apk and a nested folder.
 * It then prints FileUtils' existence check, the same check with deletion, and what remains after
 * deleteFile without and with the true flag.
 */
package fileutils

import android.os.Environment
import com.zalvelin.chanshike.utils.FileUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** ZsInterface's part: checks a downloaded apk, deletes it on ask, empties and removes a download folder. */
@RunWith(RobolectricTestRunner::class)
class FileUtilsExample {
    @Test
    fun run() {
        val dir = Environment.getExternalStoragePublicDirectory("xzlydownload").apply { mkdirs() }
        File(dir, "game.apk").writeText("apk")
        File(dir, "old/older").mkdirs()
        File(dir, "old/older/x.apk").writeText("x")
        println("game.apk exists: ${FileUtils.adApkIsExist("game.apk")}")
        println("exists, delete it: ${FileUtils.adApkIsExist("game.apk", true)}; now: ${FileUtils.adApkIsExist("game.apk")}")
        FileUtils.deleteFile(dir)
        // walk() lists the folder itself as an empty path, then whatever deleteFile left inside
        // it.
        println("after deleteFile(dir): ${dir.walk().map { it.relativeTo(dir).path }.toList()}")
        FileUtils.deleteFile(dir, true)
        println("after deleteFile(dir, true): dir exists ${dir.exists()}")
    }
}
