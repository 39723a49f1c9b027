/*
 * Checks that DevelopmentServerLookup turns a host:port address into a writeable file system with
 * an empty root path, returns null when given no address, and logs one line per call under the
 * Logger tag.
 */
package co.evrivik.io

import kotlin.io.path.Path
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DevelopmentServerLookupTest {
  @Test
  fun givesAFileSystemForAnAddress() {
    val fs = DevelopmentServerLookup("192.168.1.5:8080")!!
    assertEquals("192.168.1.5:8080", fs.address)
    assertTrue(fs.writeable)
    assertEquals(Path(""), fs.root)
    assertNull(DevelopmentServerLookup(null))
    // The two log lines come in call order, found before not found.
    assertEquals(listOf("Found development server at 192.168.1.5:8080", "No development server found!"),
      ShadowLog.getLogsForTag("Logger").map { it.msg })
  }
}
