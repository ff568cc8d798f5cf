package com.sellerex.id.animation

import android.view.animation.Interpolator

/** The interpolator of fragment fades. */
fun fade(): Interpolator = Interpolators.fade()

/** The interpolator of fragment slides. */
fun slide(): Interpolator = Interpolators.standard()
