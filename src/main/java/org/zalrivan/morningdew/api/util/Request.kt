/*
 * Empty subclass that inherits the lifecycle-bound main coroutine scope unchanged.
 */
package org.zalrivan.morningdew.api.util

class Request<T, K> : BaseRequestProvider<T, K>() {


}
