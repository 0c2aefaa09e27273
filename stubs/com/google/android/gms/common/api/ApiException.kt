// Stand-in for ApiException (com.google.android.gms:play-services-base): a failed Play services call
// with its status code.
package com.google.android.gms.common.api

class ApiException(val statusCode: Int, message: String? = null) : Exception(message ?: "$statusCode")
