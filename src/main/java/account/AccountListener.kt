package account

/**
 * Told when the user signs in, signs out, or the signed-in account changes.
 */
interface AccountListener {
    fun onSignedIn()

    fun onSignedOut()

    fun onAccountUpdated()
}
