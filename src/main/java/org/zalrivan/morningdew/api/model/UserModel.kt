/*
 * Pairs a nullable User with an integer status that defaults to zero.
 */
package org.zalrivan.morningdew.api.model

import org.zalrivan.morningdew.entity.User

data class UserModel(var user: User?, var status: Int = 0)
