/*
 * Tracks up to capacity touch pointers from a stream of MotionEvents, keeping a current and a
 * previous position for each slot, where a slot is the pointer's index within the event.
 * updatePointers must be called for each event before the query methods; it shifts current into
 * previous, adds new pointers and drops lifted ones, and clears every slot on ACTION_UP or
 * ACTION_CANCEL. The queries then return per-pointer movement since the last event, or the vector
 * between two pointers.
 */
package org.evvora.autocaptions.utils

import android.view.MotionEvent

class MultiTouchTracker(private val capacity: Int) {
    companion object {
        /**
         * Returns second minus first, and throws when either is null, so callers must check
         * hasPointer for both indices first.
         */
        private fun blendNonNull(first: Vector2D?, second: Vector2D?): Vector2D {
            if ((first != null) && (second != null)) {
                return Vector2D.subtract(second, first)
            } else {
                throw RuntimeException("can't do this on nulls")
            }
        }
    }
    /**
     * Slot i holds pointer index i of the latest event; a slot in either array is set and cleared
     * together with the same slot in the other, so null here means null there.
     */
    private val currentPoints: Array<Vector2D?> = arrayOfNulls(capacity)
    private val previousPoints: Array<Vector2D?> = arrayOfNulls(capacity)

    fun countActivePointers(): Int {
        var point_count = 0
        currentPoints.forEach {
             if (it != null) point_count += 1
        }
        return point_count
    }

    /**
     * Because both arrays are filled together, this uses the previous positions whenever both
     * slots are occupied and throws otherwise.
     */
    fun getBlendedPoint(first: Int, second: Int): Vector2D {
        if (previousPoints[first] != null && previousPoints[second] != null) {
            return blendNonNull(previousPoints[first], previousPoints[second])
        } else {
            return blendNonNull(currentPoints[first], currentPoints[second])
        }
    }

    /**
     * Vector from the first pointer to the second at their latest positions, not a midpoint.
     */
    fun getAveragePoint(first: Int, second: Int): Vector2D {
        return blendNonNull(currentPoints[first], currentPoints[second])
    }

    fun hasPointer(index: Int): Boolean {
        return currentPoints[index] != null
    }

    /**
     * Example: previous (10, 20), current (13, 18) gives (3, -2); a pointer first seen in this
     * event gives a zero delta because its previous is a copy of current.
     */
    fun getPointerPosition(index: Int): Vector2D {
        if (hasPointer(index)) {
            val prev = if (previousPoints[index] == null) {
                currentPoints[index]
            } else {
                previousPoints[index]
            }
            return Vector2D.subtract(currentPoints[index]!!, prev!!)
        } else {
            return Vector2D()
        }
    }

    fun updatePointers(event: MotionEvent) {
        // returns the raw pointer index or -1 if not a pointer up event
        fun rawPointerUpIndex(event: MotionEvent): Int {
            return when (event.actionMasked) {
                MotionEvent.ACTION_POINTER_UP -> {
                    event.actionIndex
                }

                else -> {
                    -1
                }
            }
        }

        fun handleStopEvent() {
            for (index in 0 until capacity) {
                currentPoints[index] = null
                previousPoints[index] = null
            }
        }

        // Only indices below both pointerCount and capacity are tracked; with capacity 2 and three
        // pointers, index 2 is ignored, and slots past pointerCount are cleared.
        fun handleOtherEvent(event: MotionEvent) {
            val rawRelease = rawPointerUpIndex(event)
            for (index in 0 until capacity) {
                if (index < event.pointerCount && index != rawRelease) {
                    val current = Vector2D(event.getX(index), event.getY(index))
                    if (currentPoints[index] == null) {
                        currentPoints[index] = current
                        // A separate copy is needed because the in-place assign calls below would
                        // otherwise move previous and current together.
                        previousPoints[index] = Vector2D(current)
                    } else {
                        // Previous must take the old current before current is overwritten, or the
                        // delta would always be zero.
                        previousPoints[index]!!.assign(currentPoints[index]!!)
                        currentPoints[index]!!.assign(current)
                    }
                } else{
                    currentPoints[index] = null
                    previousPoints[index] = null
                }
            }
        }

        // Every other action, including ACTION_DOWN and ACTION_MOVE, goes through the full
        // per-slot update.
        when (event.actionMasked) {
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                handleStopEvent()
            }
            else -> {
                handleOtherEvent(event)
            }
        }

    }
}
