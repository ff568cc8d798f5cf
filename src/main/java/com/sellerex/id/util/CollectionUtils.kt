/*
 * Infix ArrayList helpers that append one element or drop the last n, returning an ArrayList.
 */
package com.sellerex.id.util

infix fun <T> ArrayList<T>.plus(element: T): ArrayList<T> = (this as Collection<T>).plus(element) as ArrayList<T>

infix fun <T> ArrayList<T>.dropLast(n: Int): ArrayList<T> {
    val list = (this as List<T>).dropLast(n)
    return list as? ArrayList<T> ?: ArrayList(list)
}
