/*
 * Path extensions: PointF overloads, linear interpolation and chainable SVG-style commands,
 * uppercase taking absolute and lowercase relative coordinates, plus a density scale.
 */
package com.sellerex.id.util

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF

fun Path.moveTo(point: PointF) {
    moveTo(point.x, point.y)
}

fun Path.lineTo(point: PointF) {
    lineTo(point.x, point.y)
}

/**
 * Draws to the point f of the way from start to end; f 0.25 from (0,0) to (8,4) reaches (2,1).
 */
fun Path.lerpLineTo(start: PointF, end: PointF, f: Float) {
    lineTo(start.x + (end.x - start.x) * f, start.y + (end.y - start.y) * f)
}

fun Path.M(x: Number, y: Number) = apply { moveTo(x.toFloat(), y.toFloat()) }
fun Path.m(dx: Number, dy: Number) = apply { rMoveTo(dx.toFloat(), dy.toFloat()) }

fun Path.L(x: Number, y: Number) = apply { lineTo(x.toFloat(), y.toFloat()) }
fun Path.l(dx: Number, dy: Number) = apply { rLineTo(dx.toFloat(), dy.toFloat()) }

fun Path.h(dx: Number) = l(dx, 0)
fun Path.v(dy: Number) = l(0, dy)

fun Path.Q(x1: Number, y1: Number, x: Number, y: Number) = apply {
    quadTo(x1.toFloat(), y1.toFloat(), x.toFloat(), y.toFloat())
}

fun Path.q(dx1: Number, dy1: Number, dx: Number, dy: Number) = apply {
    rQuadTo(
        dx1.toFloat(),
        dy1.toFloat(),
        dx.toFloat(),
        dy.toFloat()
    )
}

fun Path.z() = apply { close() }

/**
 * Multiplies every coordinate by DensityValues.density, so with density 2 the point (10,5) becomes
 * (20,10); while density is still 0 all points collapse to the origin.
 */
fun Path.pxToDp() = apply { transform(Matrix().apply { setScale(1f * DensityValues.density, 1f * DensityValues.density) }) }
