/*
 * Pairs a name with a platform string, compared by value as a data class.
 */
package org.lorsavan.livechat

data class PlatformBean(val name: String, val platform: String)
