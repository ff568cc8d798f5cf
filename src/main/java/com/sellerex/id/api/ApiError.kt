package com.sellerex.id.api

/**
 * An error the ID server (or a check made before sending) reports by code, e.g. "generic" or
 * "social_feature_disabled".
 */
class ApiError(val code: String) : Exception(code)
