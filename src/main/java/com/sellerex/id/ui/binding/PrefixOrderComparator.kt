/*
 * Orders strings by the position of the first allowed prefix they contain anywhere, with unmatched
 * strings last; with prefixes a then b, "xb" sorts before "z".
 */
package com.sellerex.id.ui.binding

class PrefixOrderComparator(private val allowedPrefixes: Set<String>): Comparator<String> {
    override fun compare(a: String, b: String): Int {
        val indexA = allowedPrefixes.indexOfFirst { a.contains(it) }
        val indexB = allowedPrefixes.indexOfFirst { b.contains(it) }
        return (if (indexA != -1) indexA else Int.MAX_VALUE) - (if (indexB != -1) indexB else Int.MAX_VALUE)
    }
}
