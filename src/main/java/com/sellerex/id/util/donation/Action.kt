package com.sellerex.id.util.donation

/**
 * One change of a store's state: ObservableValue.dispatch applies it to the current value.
 */
interface Action<T> : (T?) -> T? {
    fun reduce(state: T?): T?

    override fun invoke(state: T?): T? = reduce(state)
}
