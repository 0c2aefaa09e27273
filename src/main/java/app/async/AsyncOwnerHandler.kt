/*
 * Contract for loading an owner asynchronously and clearing it synchronously.
 */
package app.async

interface AsyncOwnerHandler {
    suspend fun loadOwner(owner: Any?)

    fun clearOwner(owner: Any?)
}
