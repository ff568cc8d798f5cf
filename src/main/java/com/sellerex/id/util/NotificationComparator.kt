/*
 * Orders elements by notBefore, ascending; each is cast to VisibleNotification, so any other type
 * throws ClassCastException.
 */
package com.sellerex.id.util

import com.sellerex.id.model.IdNotification

class NotificationComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(
            (a as IdNotification.VisibleNotification).notBefore,
            (b as IdNotification.VisibleNotification).notBefore
        )
    }
}
