package network

/**
 * Told when the connectivity of the device changes.
 */
interface NetworkChangeListener {
    fun onNetworkChanged(isConnected: Boolean)
}
