/*
 * Empty final class with no members, state or behavior.
 */
package org.zalrivan.morningdew.ext;

public final class ExtensionUtils {
}
