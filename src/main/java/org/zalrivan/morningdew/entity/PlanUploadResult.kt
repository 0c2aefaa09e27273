/*
 * Wraps one mutable version number and nothing else.
 */
package org.zalrivan.morningdew.entity

class PlanUploadResult(var version: Int)
