/*
 * Holds a mutable 2D float vector: instance methods change it in place and return it for chaining,
 * while companion functions return new vectors.
 */
package org.evvora.autocaptions.utils

import kotlin.math.atan2
import kotlin.math.sqrt

class Vector2D(
    var x: Float = 0f,
    var y: Float = 0f,
) {
    companion object {
        fun normalize(v: Vector2D): Vector2D {
            val len = v.length()
            // A zero-length vector gives (0, 0) instead of dividing by zero; (3, 4) gives (0.6,
            // 0.8).
            return if (len == 0f) Vector2D()
            else Vector2D(v.x / len, v.y / len)
        }

        // Helper to get angle between two vectors
        fun angleBetween(a: Vector2D, b: Vector2D): Float {
            val aNorm = normalize(a)
            val bNorm = normalize(b)
            // Signed angle from a to b in radians, not wrapped into one turn, so it spans -2π to
            // 2π; a=(1,0), b=(0,1) gives π/2.
            return (atan2(bNorm.y.toDouble(), bNorm.x.toDouble()) - atan2(aNorm.y.toDouble(), aNorm.x.toDouble())).toFloat()

        }

        fun subtract(lhs: Vector2D, rhs: Vector2D): Vector2D {
            return Vector2D(lhs.x - rhs.x, lhs.y - rhs.y)
        }
    }

    constructor(v: Vector2D) : this(v.x, v.y)

    fun add(value: Vector2D): Vector2D {
        x += value.x
        y += value.y
        return this
    }

    fun length(): Float = sqrt(x * x + y * y)

    fun set(x: Float, y: Float): Vector2D {
        this.x = x
        this.y = y
        return this
    }

    fun assign(other: Vector2D): Vector2D {
        x = other.x
        y = other.y
        return this
    }

    override fun toString(): String {
        // Uses the default locale, so the decimal separator can be a comma.
        return String.Companion.format("(%.4f, %.4f)", x, y)
    }
}
