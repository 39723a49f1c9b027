/*
 * Tests the package's ByteBuffer: little-endian absolute and relative access, slices and
 * duplicates that share their bytes, bulk copy from a wrapped range, and a byte order that accepts
 * only little-endian.
 */
package co.evrivik.io

import java.nio.ByteOrder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class ByteBufferTest {
  @Test
  fun putsAndGetsLittleEndian() {
    val buf = ByteBuffer.allocate(32)
    buf.putShort(0, 0x1234)
    buf.putInt(2, 0x12345678)
    buf.putLong(6, -0x0102030405060708L)
    buf.putFloat(14, -1.5f)
    buf.putDouble(18, 2.25)
    // Low byte first: 0x1234 at index 0 becomes 0x34, 0x12, and the int at index 2 follows the
    // same order.
    assertArrayEquals(byteArrayOf(0x34, 0x12, 0x78, 0x56, 0x34, 0x12), buf.array().copyOf(6))
    assertEquals(0x1234.toShort(), buf.getShort(0))
    assertEquals(0x12345678, buf.getInt(2))
    assertEquals(-0x0102030405060708L, buf.getLong(6))
    assertEquals(-1.5f, buf.getFloat(14), 0f)
    assertEquals(2.25, buf.getDouble(18), 0.0)
    buf.putShort(26, -1)
    assertEquals(65535.toUShort(), buf.getUShort(26))
    assertEquals(255.toUByte(), buf.getUByte(26))
    assertEquals((-1).toShort(), buf.getShort(26))

    val rel = ByteBuffer(32)
    rel.put(7).putShort(-300).putFloat(0.25f).putInt(-5).putLong(1L shl 40).putDouble(-0.5)
    // Each relative put advances the position by its size: 1 + 2 + 4 + 4 + 8 + 8 = 27.
    assertEquals(27, rel.position())
    rel.rewind()
    assertEquals(7.toByte(), rel.get())
    assertEquals((-300).toShort(), rel.nextShort())
    assertEquals(0.25f, rel.nextFloat(), 0f)
    assertEquals(-5, rel.getInt(7))
    assertEquals(1L shl 40, rel.getLong(11))
    assertEquals(-0.5, rel.getDouble(19), 0.0)
    // The absolute reads leave the position where the three relative reads left it: 1 + 2 + 4 = 7.
    assertEquals(7, rel.position())
  }

  @Test
  fun slicesDuplicatesAndCopies() {
    val buf = ByteBuffer(ByteArray(12) { it.toByte() })
    buf.limit(10)
    buf.position(3)
    val slice = buf.slice()
    // The slice spans position 3 to limit 10, seven bytes, and writes through to the parent's
    // array.
    assertEquals(7, slice.limit())
    assertEquals(3.toByte(), slice[0])
    slice[1] = 40
    assertEquals(40.toByte(), buf[4])

    val dup = buf.duplicate()
    dup.put(50)
    assertEquals(50.toByte(), buf[3])
    assertEquals(3, buf.position())

    val src = ByteBuffer.wrap(ByteArray(8) { (it * 10).toByte() }, 2, 4)
    assertEquals(4, src.remaining())
    val dst = ByteBuffer.allocate(6)
    dst.put(1)
    dst.put(src)
    assertFalse(src.hasRemaining())
    assertEquals(5, dst.position())
    // wrap(array, 2, 4) exposes elements 2 to 5, values 20 to 50, which land after the 1 already
    // put.
    assertArrayEquals(byteArrayOf(1, 20, 30, 40, 50, 0), dst.array())
  }

  @Test
  fun takesOnlyLittleEndian() {
    val buf = ByteBuffer.allocate(4)
    assertSame(buf, buf.order(ByteOrder.LITTLE_ENDIAN))
    assertThrows(Exception::class.java) { buf.order(ByteOrder.BIG_ENDIAN) }
  }
}
