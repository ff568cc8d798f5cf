/*
 * Models a token read from JSON that is either unbound or paired with a bind token, with fromJson
 * choosing the variant.
 */
package com.sellerex.id.model

import org.json.JSONObject

sealed class ScidToken(
    val scid: String
) {
    class UnboundScidToken(scid: String) : ScidToken(scid)
    class BoundScidToken private constructor(scid: String, val bindToken: String) : ScidToken(scid) {
        constructor(jsonObject: JSONObject) : this(
            jsonObject.getString("scidToken"),
            jsonObject.getString("bindToken")
        )
    }

    companion object {
        fun fromJson(jsonObject: JSONObject): ScidToken {
            // Both variants require scidToken; the bound one's constructor is private, so JSON is
            // its only source.
            return if (jsonObject.has("bindToken")) {
                BoundScidToken(jsonObject)
            } else {
                UnboundScidToken(jsonObject.getString("scidToken"))
            }
        }
    }

}
