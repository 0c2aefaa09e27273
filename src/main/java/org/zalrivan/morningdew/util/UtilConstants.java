/*
 * Declares an empty final class with no members.
 */
package org.zalrivan.morningdew.util;

public final class UtilConstants {
}
