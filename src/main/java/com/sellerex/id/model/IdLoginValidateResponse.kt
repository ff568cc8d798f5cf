/*
 * Parses a login validation reply: a missing isBound throws JSONException, while system is parsed
 * only when that object is present and is otherwise null.
 */
package com.sellerex.id.model

import org.json.JSONException
import org.json.JSONObject

data class IdLoginValidateResponse private constructor(
    val isBound: Boolean,
    val system: IdConnectedSystem?
) {
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getBoolean("isBound"),
        jsonObject.optJSONObject("system")?.let { IdConnectedSystem(it) }
    )
}
