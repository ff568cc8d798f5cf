package com.sellerex.id.api

/**
 * The server answered with an HTTP status other than 200 or 201.
 */
class ApiServerException(message: String, val responseCode: Int) : Exception(message)
