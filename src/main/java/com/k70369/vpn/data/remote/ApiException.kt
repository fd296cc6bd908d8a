/*
 * Exception carrying a message and a status code, which defaults to zero.
 */
package com.k70369.vpn.data.remote

class ApiException(
    message: String,
    val statusCode: Int = 0,
) : Exception(message)
