/*
 * Groups an immutable integer expiration with three mutable string fields in one data record.
 */
package org.zalrivan.morningdew.api.model

data class VerifyParaModel(val expiration: Int,
                      var verifyString: String,
                      var timeMillis: String,
                      var token: String)
