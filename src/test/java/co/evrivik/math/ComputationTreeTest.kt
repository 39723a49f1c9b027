/*
 * Checks that ComputationTree works out node values only when asked, each from its parent's value
 * and the shared context, caches them, and that updated gives a separate tree.
 */
package co.evrivik.math

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ComputationTreeTest {
  @Test
  fun derivesValuesLazilyFromParents() {
    var runs = 0
    val tree = ComputationTree("root", 1, 10, listOf(
      ComputationTree.Node<String, Int, Int>("b", "a") { v, _ -> runs++; v * 2 },
      ComputationTree.Node("a", "root") { v, c -> runs++; v + c },
      ComputationTree.Node("x", "missing") { v, _ -> runs++; v + 100 }))
    assertEquals(0, runs)
    // a is 1 + 10 = 11 and b is 11 × 2 = 22; the repeat call reuses the cache, so only two node
    // runs happen.
    assertEquals(22, tree.compute("b"))
    assertEquals(22, tree.compute("b"))
    assertEquals(2, runs)
    assertEquals(1, tree.compute("root"))
    assertNull(tree.compute("none"))

    // A node whose parent key is absent yields the root value 1, not 1 + 100, and logs why.
    assertEquals(1, tree.compute("x"))
    assertEquals("Failed to get parent key missing, using rootValue", ShadowLog.getLogs().last().msg)

    // Root 2 and context 20 give a = 22 and b = 44, while the first tree still answers 22.
    val updated = tree.updated(2, 20)
    assertEquals(44, updated.compute("b"))
    assertEquals(22, tree.compute("b"))
  }
}
