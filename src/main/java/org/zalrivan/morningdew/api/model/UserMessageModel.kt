/*
 * Mutable holder whose result list of UserMessage entries starts out empty.
 */
package org.zalrivan.morningdew.api.model

import java.util.ArrayList

import org.zalrivan.morningdew.entity.UserMessage

class UserMessageModel {
    var result: List<UserMessage> = ArrayList()
}
