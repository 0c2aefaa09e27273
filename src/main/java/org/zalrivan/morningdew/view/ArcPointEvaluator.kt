/*
 * TypeEvaluator for a Point animation. x moves linearly from start to end, and y follows two
 * straight segments: one rising from the start point up to fraction 0.27, then one passing through
 * the middle point.
 */
package org.zalrivan.morningdew.view

import android.animation.TypeEvaluator
import android.graphics.Point

class ArcPointEvaluator(private val middle: Point) : TypeEvaluator<Point> {

    override fun evaluate(fraction: Float, startValue: Point?, endValue: Point?): Point? {
        val x = startValue!!.x + fraction * (endValue!!.x - startValue.x)
        //两段直线：fraction <= 0.27 时从起点按斜率 0.93，之后经过 middle 按斜率 -0.97
        return if (fraction <= 0.27) {
            val y = 0.93 * ((x - startValue.x)) + startValue.y
            Point(x.toInt(), y.toInt())
        } else {
            val y = -0.97 * ((x - middle.x)) + middle.y
            Point(x.toInt(), y.toInt())
        }
    }
}
