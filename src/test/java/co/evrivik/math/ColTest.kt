/*
 * Checks how Col builds RGBA float colours from floats, doubles, 0–255 ints and packed ints, packs
 * them back into ints, clamps them and copies them with one channel replaced.
 */
package co.evrivik.math

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class ColTest {
  @Test
  fun buildsPacksAndChanges() {
    assertArrayEquals(numArrayOf(0.5f, 0.25f, 1f, 1f), Col(0.5f, 0.25f, 1f).elements, 0f)
    assertArrayEquals(numArrayOf(0.5f, 0.25f, 1f, 0.5f), Col(0.5, 0.25, 1.0, 0.5).elements, 0f)
    // Ints are divided by 255, so 51 gives 0.2, and alpha defaults to 1.
    assertArrayEquals(numArrayOf(1f, 0f, 0.2f, 1f), Col(255, 0, 51).elements, 0f)
    // Without a layout, the lowest byte 0x99 becomes red and 0x33 becomes blue.
    assertArrayEquals(numArrayOf(0x99 / 255f, 0x66 / 255f, 0x33 / 255f, 1f), Col(0x336699).elements, 0f)
    // With BGRA the lowest byte is blue, the next green, then red, and the top byte 0x80 is alpha.
    assertArrayEquals(numArrayOf(0x33 / 255f, 0x66 / 255f, 0x99 / 255f, 0x80 / 255f),
      Col(0x80336699.toInt(), Col.BGRA).elements, 0f)

    val c = Col(1f, 0.5f, 0f, 1f)
    // Packing 0.5 gives 0x7F, and red sits in the lowest byte by default but in the third byte
    // with BGRA.
    assertEquals(0xFF007FFF.toInt(), c.toInt())
    assertEquals(0xFFFF7F00.toInt(), c.toInt(Col.BGRA))
    // Every channel, alpha included, is clamped into 0..1.
    assertArrayEquals(numArrayOf(1f, 0f, 0.5f, 1f), Col(1.5f, -0.5f, 0.5f, 2f).clamp().elements, 0f)

    val base = Col(0.1f, 0.2f, 0.3f, 0.4f)
    assertArrayEquals(numArrayOf(0.9f, 0.2f, 0.3f, 0.4f), base.withR(0.9f).elements, 0f)
    assertArrayEquals(numArrayOf(0.1f, 0.9f, 0.3f, 0.4f), base.withG(0.9f).elements, 0f)
    assertArrayEquals(numArrayOf(0.1f, 0.2f, 0.9f, 0.4f), base.withB(0.9f).elements, 0f)
    assertArrayEquals(numArrayOf(0.1f, 0.2f, 0.3f, 0.9f), base.withA(0.9f).elements, 0f)
  }
}
