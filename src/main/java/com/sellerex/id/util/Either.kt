/*
 * Holds one of two values, and left or right returns that value for the matching case and null
 * otherwise.
 */
package com.sellerex.id.util

sealed class Either<out A, out B> {

    val left: A?
        get() = (this as? Left<A>)?.value

    val right: B?
        get() = (this as? Right<B>)?.value

    class Left<out A> internal constructor(val value: A) : Either<A, Nothing>()

    class Right<out B> internal constructor(val value: B) : Either<Nothing, B>()

}
