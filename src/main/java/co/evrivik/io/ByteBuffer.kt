/*
 * Reads and writes little-endian primitives over a SlicedByteArray, with absolute accessors that
 * take an index and relative ones that use and advance a private position. Relative methods such
 * as nextShort, putInt or get() call the indexed forms at the current position, then move position
 * by the value's width. Position and limit drive remaining and hasRemaining, which put(ByteBuffer)
 * uses to drain a source buffer. duplicate shares the same backing bytes, so writes through either
 * buffer are seen by both.
 */
package co.evrivik.io

import java.nio.ByteOrder

// Little-endian byte buffer backed by a SlicedByteArray
class ByteBuffer private constructor(
        val slicedBytearray: SlicedByteArray,
        private var position: Int,
        private var limit: Int
) {
    /**
     * Allocates a zero-filled array of the given length, with position 0 and limit equal to that
     * length.
     */
    constructor(length: Int): this(SlicedByteArray(ByteArray(length)), 0, length)
    constructor(array: ByteArray, start: Int = 0, length: Int = array.size): this(SlicedByteArray(array,start,length),0,length)

    operator fun get(index: Int): Byte {
        // Indexes relative to the slice start; with start 4, get(2) reads array element 6.
        // Position is not moved.
        return slicedBytearray.array[slicedBytearray.start + index]
    }
    /**
     * Reads at the current position, then advances it by one, since the post-increment uses the
     * old value.
     */
    fun get(): Byte = get(position++)

    fun getUByte(index: Int): UByte {
        // Masks to the low eight bits so a byte of -1 yields 255 rather than a sign-extended
        // value.
        return (this[index].toInt() and 0xff).toUByte()
    }

    operator fun set(index: Int, value: Byte): ByteBuffer {
        slicedBytearray[index] = value
        return this
    }

    fun getShort(index: Int): Short {
        // Low byte comes first: 0x34 at index and 0x12 at index+1 give 0x1234. Only the low byte
        // is masked, because the high byte's sign bits land above bit 15 and toShort drops them.
        return (this[index + 1].toInt() shl 8 or (this[index].toInt() and 0xff)).toShort()
    }

    fun getUShort(index: Int): UShort {
        // Built like getShort, then reinterpreted as unsigned, so bytes 0xFF, 0xFF give 65535.
        return ((this[index + 1].toInt() shl 8) or (this[index].toInt() and 0xff)).toShort().toUShort()
    }

    fun getInt(index: Int): Int {
        // The top byte needs no mask because shl 24 pushes its sign-extension bits out of the Int;
        // the lower three are masked so they cannot spill 1s into higher bits.
        return this[index + 3].toInt() shl 24 or ((this[index + 2].toInt() and 0xff) shl 16) or ((this[index + 1].toInt() and 0xff) shl 8) or (this[index].toInt() and 0xff)
    }

    fun getLong(index: Int): Long {
        // Infix calls associate left to right, so each term reads as (byte and 0xff) shl n; the
        // top byte stays unmasked because shl 56 discards its sign bits.
        return this[index + 7].toLong() shl 56 or (this[index + 6].toLong() and 0xff shl 48) or (this[index + 5].toLong() and 0xff shl 40) or (this[index + 4].toLong() and 0xff shl 32) or (this[index + 3].toLong() and 0xff shl 24) or (this[index + 2].toLong() and 0xff shl 16) or (this[index + 1].toLong() and 0xff shl 8) or (this[index].toLong() and 0xff)
    }

    fun getFloat(index: Int): Float {
        // Assembles the same little-endian Int as getInt, then reinterprets its bits as an IEEE
        // 754 float.
        return java.lang.Float.intBitsToFloat(this[index + 3].toInt() shl 24 or ((this[index + 2].toInt() and 0xff) shl 16) or ((this[index + 1].toInt() and 0xff) shl 8) or (this[index].toInt() and 0xff))
    }

    fun getDouble(index: Int): Double {
        return java.lang.Double.longBitsToDouble(getLong(index))
    }

    fun putShort(index: Int, value: Short) {
        slicedBytearray[index] = (value.toInt() and 0xff).toByte()
        slicedBytearray[index + 1] = (value.toInt() shr 8 and 0xff).toByte()
    }

    fun putInt(index: Int, value: Int) {
        // Lowest byte goes first, so 0x12345678 is stored as 78 56 34 12 from index upward,
        // matching getInt.
        slicedBytearray[index] = (value and 0xff).toByte()
        slicedBytearray[index + 1] = (value shr 8 and 0xff).toByte()
        slicedBytearray[index + 2] = (value shr 16 and 0xff).toByte()
        slicedBytearray[index + 3] = (value shr 24 and 0xff).toByte()
    }

    fun putLong(index: Int, value: Long) {
        slicedBytearray[index] = (value and 0xff).toByte()
        slicedBytearray[index + 1] = (value shr 8 and 0xff).toByte()
        slicedBytearray[index + 2] = (value shr 16 and 0xff).toByte()
        slicedBytearray[index + 3] = (value shr 24 and 0xff).toByte()
        slicedBytearray[index + 4] = (value shr 32 and 0xff).toByte()
        slicedBytearray[index + 5] = (value shr 40 and 0xff).toByte()
        slicedBytearray[index + 6] = (value shr 48 and 0xff).toByte()
        slicedBytearray[index + 7] = (value shr 56 and 0xff).toByte()
    }

    fun putFloat(index: Int, value: Float) {
        // Raw bits keep NaN payloads as they are instead of collapsing them to one canonical NaN.
        val bits = java.lang.Float.floatToRawIntBits(value)
        slicedBytearray[index] = (bits and 0xff).toByte()
        slicedBytearray[index + 1] = (bits shr 8 and 0xff).toByte()
        slicedBytearray[index + 2] = (bits shr 16 and 0xff).toByte()
        slicedBytearray[index + 3] = (bits shr 24 and 0xff).toByte()
    }

    fun putDouble(index: Int, value: Double) {
        val bits = java.lang.Double.doubleToRawLongBits(value)
        slicedBytearray[index] = (bits and 0xff).toByte()
        slicedBytearray[index + 1] = (bits shr 8 and 0xff).toByte()
        slicedBytearray[index + 2] = (bits shr 16 and 0xff).toByte()
        slicedBytearray[index + 3] = (bits shr 24 and 0xff).toByte()
        slicedBytearray[index + 4] = (bits shr 32 and 0xff).toByte()
        slicedBytearray[index + 5] = (bits shr 40 and 0xff).toByte()
        slicedBytearray[index + 6] = (bits shr 48 and 0xff).toByte()
        slicedBytearray[index + 7] = (bits shr 56 and 0xff).toByte()
    }

    fun put(index: Int, value: Byte): ByteBuffer {
        return this.set(index, value)
    }

    fun put(value: Byte): ByteBuffer {
        return this.set(position++, value)
    }

    fun nextShort(): Short {
        // Reads at the current position before advancing past the two bytes consumed.
        val result = getShort(position)
        position+=2
        return result
    }

    fun nextFloat(): Float {
        val result = getFloat(position)
        position+=4
        return result
    }

    fun putShort(value: Short): ByteBuffer {
        // Writes at the old position, then steps past the two written bytes and returns this for
        // chaining.
        putShort(position,value)
        position+=2
        return this
    }

    fun putInt(value: Int): ByteBuffer {
        putInt(position,value)
        position+=4
        return this
    }

    fun putLong(value: Long): ByteBuffer {
        putLong(position,value)
        position+=8
        return this
    }

    fun putFloat(value: Float): ByteBuffer {
        putFloat(position,value)
        position+=4
        return this
    }

    fun putDouble(value: Double): ByteBuffer {
        putDouble(position,value)
        position+=8
        return this
    }

    fun put(index: Int, array: ByteArray, start: Int, length: Int): ByteBuffer {
        // Copies length bytes one at a time from array[start] to index onward; position is
        // untouched.
        for (i in 0 until length) {
            slicedBytearray[index + i] = array[start + i]
        }
        return this
    }

    fun put(array: ByteArray, start: Int, length: Int): ByteBuffer {
        put(position,array, start, length)
        position+=length
        return this
    }

    fun put(array:ByteArray):ByteBuffer =
        put(array,0,array.size)

    fun put(src: ByteBuffer) {
        // Drains src from its position to its limit, advancing both buffers one byte per step; an
        // empty src writes nothing.
        while (src.hasRemaining()) {
            put(src.get())
        }
    }


    fun get(dst: ByteArray, offset:Int, length:Int): ByteBuffer {
        for (i in 0 until length) {
            // Each get() advances this buffer's position, so length bytes are consumed in order.
            dst[offset+i] = get()
        }
        return this
    }

    fun get(dst: ByteArray): ByteBuffer {
        return get(dst,0,dst.size)
    }

    /**
     * Returns the whole backing array, not only the slice; add arrayOffset to map buffer indices
     * into it.
     */
    fun array(): ByteArray =
        slicedBytearray.array


    fun arrayOffset(): Int =
        slicedBytearray.start

    fun position(): Int = position

    fun position(newPosition: Int) {
        position = newPosition
    }
    fun limit(): Int = limit

    fun limit(newLimit: Int) {
        limit = newLimit
    }

    /**
     * Shares the backing bytes but copies position and limit, so moving one buffer's position
     * leaves the other's alone.
     */
    fun duplicate(): ByteBuffer = ByteBuffer(slicedBytearray,position,limit)
    /**
     * The current position becomes the new buffer's index 0 and its limit is the bytes remaining;
     * position 3 and limit 10 give limit 7.
     */
    fun slice(): ByteBuffer = ByteBuffer(slicedBytearray.slice(position),0,limit - position)


    fun clear(): ByteBuffer {
        // Resets position and limit only; bytes already written stay in place.
        this.position=0
        this.limit=this.slicedBytearray.size
        return this
    }

    fun capacity(): Int = slicedBytearray.size

    fun remaining(): Int  =
        this.limit - this.position

    fun hasRemaining(): Boolean =
        this.position < this.limit

    fun hasArray(): Boolean = true

    /**
     * Moves position back to 0 and leaves limit unchanged.
     */
    fun rewind(): ByteBuffer = apply{ position=0 }

    fun order(byteOrder: ByteOrder): ByteBuffer {
        // Every accessor hard-codes little-endian order, so any other order throws.
        if(byteOrder!=ByteOrder.LITTLE_ENDIAN) throw Exception("Big endian is currently unsupported")
        return this
    }

    fun asReadOnlyBuffer(): ByteBuffer {
        return this
    }

    companion object{
        fun wrap(buffer: ByteArray) = ByteBuffer(buffer)
        fun wrap(buffer: ByteArray, start:Int, length:Int) = ByteBuffer(buffer, start , length)
        fun allocate(capacity: Int): ByteBuffer = ByteBuffer(capacity)
    }
}
