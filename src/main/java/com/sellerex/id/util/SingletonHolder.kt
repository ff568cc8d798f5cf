package com.sellerex.id.util

/**
 * Lazily creates one instance from the first arguments given; later arguments are ignored.
 */
open class SingletonHolder<out T, in A, in B>(creator: (A, B) -> T) {
    private var creator: ((A, B) -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(a: A, b: B): T {
        instance?.let { return it }
        return synchronized(this) {
            instance ?: creator!!(a, b).also {
                instance = it
                creator = null
            }
        }
    }
}
