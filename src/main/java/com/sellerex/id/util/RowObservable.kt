/*
 * Marks itself changed before notifying, so each notifyObservers call reaches observers.
 */
package com.sellerex.id.util

import java.util.Observable

class RowObservable : Observable() {
    override fun notifyObservers() {
        setChanged()
        super.notifyObservers()
    }
}
