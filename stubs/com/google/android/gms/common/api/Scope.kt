// Stand-in for Scope (com.google.android.gms:play-services-base): an OAuth scope name.
package com.google.android.gms.common.api

data class Scope(val scopeUri: String)
