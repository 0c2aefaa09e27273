package org.zalrivan.morningdew.api.model

/**
 *   ================================================
 *   description: 登陆后的用户
 *   ================================================
 */
data class SafeUser(var user: String?, var status: Int = 0) {

}
