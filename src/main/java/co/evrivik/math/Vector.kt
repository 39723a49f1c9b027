/*
 * Base of the fixed-size float vectors (Vec2, Vec3, Vec4, Col, Quaternion). Arithmetic works
 * element by element and returns the subclass through factory; normalized is null for a zero
 * vector. numArrayOf turns Floats or Doubles into the FloatArray the subclasses hold.
 */
package co.evrivik.math

import kotlin.math.sqrt

abstract class Vector<T : Vector<T>>(vararg val elements: Float) {

    abstract fun factory(elements: FloatArray): T

    open operator fun times(rhs: T): T = factory(FloatArray(elements.size) { elements[it] * rhs.elements[it] })

    operator fun times(rhs: Float): T = factory(FloatArray(elements.size) { elements[it] * rhs })

    operator fun plus(rhs: T): T = factory(FloatArray(elements.size) { elements[it] + rhs.elements[it] })

    operator fun div(rhs: Float): T = factory(FloatArray(elements.size) { elements[it] / rhs })

    operator fun unaryMinus(): T = factory(FloatArray(elements.size) { -elements[it] })

    fun dot(rhs: T): Float = elements.indices.fold(0f) { sum, i -> sum + elements[i] * rhs.elements[i] }

    fun length(): Float = sqrt(elements.fold(0f) { sum, e -> sum + e * e })

    fun normalized(): T? {
        val length = length()
        return if (length == 0f) null else this / length
    }

    companion object {
        /**
         * Multiplies matrix by the column vector vec: element i is row i of matrix dotted with vec.
         */
        fun <T : Vector<T>> matMulVec(matrix: Matrix<*>, vec: T): Vector<T> {
            val n = matrix.order
            return vec.factory(FloatArray(n) { i ->
                (0 until n).fold(0f) { sum, j -> sum + matrix.elements[matrix.layout(i, j, n)] * vec.elements[j] }
            })
        }
    }
}

operator fun <T : Vector<T>> Float.times(rhs: T): T = rhs * this

fun numArrayOf(vararg elements: Float): FloatArray = elements

fun numArrayOf(vararg elements: Double): FloatArray = FloatArray(elements.size) { elements[it].toFloat() }
