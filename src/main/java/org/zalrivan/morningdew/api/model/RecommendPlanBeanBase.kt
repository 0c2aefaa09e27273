/*
 * Open base class that carries only a title, for subclasses to extend.
 */
package org.zalrivan.morningdew.api.model

open class RecommendPlanBeanBase(var baseTitle: String) {
}
