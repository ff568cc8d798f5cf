/*
 * Completion callback for the localization refresh; its body only reads the SupercellId class name
 * and ignores the flag.
 */
package com.sellerex.id

object RefreshCompleteCallback : (Boolean) -> Unit {
    override fun invoke(ignored: Boolean) {
        SupercellId.javaClass.name
    }
}
