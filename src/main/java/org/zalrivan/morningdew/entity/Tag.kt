/*
 * Tag record whose userId defaults to the current UserContext user and whose deleted flag is
 * computed from status once, at construction: status 3 gives true.
 */
package org.zalrivan.morningdew.entity

import org.zalrivan.morningdew.annotation.PoKo
import org.zalrivan.morningdew.user.dataSource.UserContext

@PoKo
data class Tag(
        var guid : String = "",
        var title : String = "",
        var createTime : Long = 0,
        var updateTime : Long = 0,
        var orderNumber : Int = 0,
        var userId : String = UserContext.getInstance().userId,
        var status : Int = 1, /*删除状态3*/
        var deleted : Boolean = status == 3
)
