/*
 * Groups a title with RecommendPlanBeanBase items and an overridable type defaulting to 0.
 */
package org.zalrivan.morningdew.api.model

open class RecommendPlanHomeBean(var baseTitle: String, var list: List<RecommendPlanBeanBase>, open var type:Int = 0) {

}
