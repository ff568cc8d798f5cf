/*
 * Reads typed values from an optional JSON object by remote-config key. A missing object, missing
 * key, JSON null or mismatched type gives the default: false, 0L or a null list.
 */
package com.sellerex.id.util

import org.json.JSONArray
import org.json.JSONObject

class JsonConfiguration(val json: JSONObject?) {

    fun getBoolean(key: RemoteConfigKey): Boolean {
        return (json?.let { json -> json.opt(key.key)?.let { if (it == JSONObject.NULL) null else it } }
            as? Boolean)
            ?: false
    }

    fun getLong(key: RemoteConfigKey): Long {
        // Only Int and Long values are accepted, so a fractional number such as 1.5 also reads as
        // 0.
        return json?.let { json ->
            json.opt(key.key)?.let { if (it == JSONObject.NULL) null else it }?.let { value ->
                when (value) {
                    is Int -> value.toLong()
                    is Long -> value
                    else -> null
                }
            }
        } ?: 0L
    }

    /**
     * Null and non-string elements are dropped, so the list can come back shorter than the array.
     */
    fun getStringList(key: RemoteConfigKey): List<String>? {
        return json?.let { json ->
            json.optJSONArray(key.key)?.let { jsonArray ->
                (0 until jsonArray.length()).mapNotNull { index ->
                    jsonArray.opt(index)?.let { if (it == JSONObject.NULL) null else it }?.let { it as? String }
                }
            }
        }
    }

    /**
     * Unlike getStringList, this uses getInt, which throws JSONException on any element it cannot
     * turn into an int.
     */
    fun getIntList(key: RemoteConfigKey): List<Int>? {
        return json?.let { json ->
            json.optJSONArray(key.key)?.let { jsonArray: JSONArray ->
                (0 until jsonArray.length()).map { index ->
                    jsonArray.getInt(index)
                }
            }
        }
    }

    override fun toString(): String {
        // A null json prints as the text null.
        return json.toString()
    }

}
