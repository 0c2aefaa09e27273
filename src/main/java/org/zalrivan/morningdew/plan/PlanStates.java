/*
 * Declares an empty final class that has no fields or methods of its own.
 */
package org.zalrivan.morningdew.plan;

public final class PlanStates {}
