/*
 * A chain step that returns true for any response and never returns false, so failures have to
 * come from earlier steps.
 */
package com.sellerex.id.api

import org.json.JSONObject

object SuccessResponseCheck : Function1<JSONObject, Boolean> {
    override fun invoke(it: JSONObject): Boolean {
        return true
    }
}
