package com.k70369.vpn.data.local

/** Persisted connection state. */
interface ConnectionStore {
    /**
     * In AndroidConnectionStore, a null expiresAt or xrayOutboundJson removes the stored value
     * instead of keeping the old one.
     */
    fun saveConnection(
        shareLink: String,
        protocol: String,
        nodeName: String,
        expiresAt: String?,
        xrayOutboundJson: String? = null,
    )
    val shareLink: String?
    val xrayOutboundJson: String?
    val protocol: String?
    val nodeName: String?
    /** Stores the inbound id of the connected node; null removes it. */
    fun saveNodeInboundId(nodeInboundId: Int?)
    val nodeInboundId: Int?
    /** Stores the id of the last connected profile. */
    fun saveLastConnectedProfileId(profileId: String)
    val lastConnectedProfileId: String?
    fun clearLastConnectedProfileId()
    /**
     * getConnectedSinceMs returns this value until clearConnected or clear.
     */
    fun markConnected(connectedSinceMs: Long)
    fun getConnectedSinceMs(): Long?
    fun clearConnected()
    /**
     * Removes all persisted connection state.
     */
    fun clear()
}
