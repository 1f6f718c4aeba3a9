package com.lanmedex.mipos.local.ui

import android.content.Context
import android.view.MotionEvent
import kotlin.math.abs

/**
 * Распознаёт двухпальцевый горизонтальный свайп, начавшийся у левого края,
 * и вызывает [onTriggered]. Детектор только наблюдает за пересылаемыми ему
 * [MotionEvent] и ничего не поглощает.
 *
 * Жест засчитывается, когда центр двух точек касания начался в краевой зоне
 * (не шире четверти ширины вью), сместился вправо не меньше чем на пороговое
 * расстояние и преимущественно по горизонтали.
 */
class TwoFingerEdgeSwipeDetector(
    context: Context,
    private val onTriggered: () -> Unit,
) {
    private val density = context.resources.displayMetrics.density
    private val edgeZonePx = EDGE_ZONE_DP * density
    private val triggerDistancePx = TRIGGER_DISTANCE_DP * density

    private var tracking = false
    private var triggered = false
    private var startX = 0f
    private var startY = 0f

    fun onTouchEvent(event: MotionEvent, viewWidth: Int) {
        when (event.actionMasked) {
            // A new gesture starts here, clearing any earlier trigger so one swipe fires at most
            // once.
            MotionEvent.ACTION_DOWN -> reset()

            MotionEvent.ACTION_POINTER_DOWN -> {
                // Only the moment the second finger lands starts tracking; a third finger is
                // ignored.
                if (event.pointerCount == 2 && !triggered) {
                    val midX = averageX(event)
                    // The edge zone is capped at a quarter of the width: at density 2, 160dp is
                    // 320px, so a 1000px view uses 250px.
                    tracking = midX <= minOf(edgeZonePx, viewWidth * MAX_EDGE_FRACTION)
                    startX = midX
                    startY = averageY(event)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Lifting to one finger or adding a third stops evaluation for this frame.
                if (!tracking || triggered || event.pointerCount != 2) return
                val dx = averageX(event) - startX
                val dy = abs(averageY(event) - startY)
                // With the 1.5 ratio, a 200px rightward move fires only if vertical drift is under
                // about 133px.
                if (dx >= triggerDistancePx && dx > dy * HORIZONTAL_RATIO) {
                    triggered = true
                    tracking = false
                    onTriggered()
                }
            }

            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            -> {
                tracking = false
                // POINTER_UP keeps triggered set so the same touch sequence cannot fire again.
                if (event.actionMasked != MotionEvent.ACTION_POINTER_UP) reset()
            }
        }
    }

    private fun reset() {
        tracking = false
        triggered = false
    }

    private fun averageX(event: MotionEvent): Float = (event.getX(0) + event.getX(1)) / 2f
    private fun averageY(event: MotionEvent): Float = (event.getY(0) + event.getY(1)) / 2f

    private companion object {
        const val EDGE_ZONE_DP = 160f
        const val MAX_EDGE_FRACTION = 0.25f
        const val TRIGGER_DISTANCE_DP = 72f
        const val HORIZONTAL_RATIO = 1.5f
    }
}
