/*
 * A window of size bytes on a ByteArray starting at start; indices are relative to start, and
 * slice moves the window's start further on while sharing the same bytes.
 */
package co.evrivik.io

class SlicedByteArray(val array: ByteArray, val start: Int, val size: Int) {

    constructor(array: ByteArray) : this(array, 0, array.size)

    operator fun set(index: Int, value: Byte) {
        array[start + index] = value
    }

    fun slice(offset: Int): SlicedByteArray = SlicedByteArray(array, start + offset, size - offset)
}
