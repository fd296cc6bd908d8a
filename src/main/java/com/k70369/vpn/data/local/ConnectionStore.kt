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
    fun getShareLink(): String?
    fun getXrayOutboundJson(): String?
    fun getProtocol(): String?
    fun getNodeName(): String?
    /** Stores the inbound id of the connected node; null removes it. */
    fun saveNodeInboundId(nodeInboundId: Int?)
    fun getNodeInboundId(): Int?
    /** Stores the id of the last connected profile. */
    fun saveLastConnectedProfileId(profileId: String)
    fun getLastConnectedProfileId(): String?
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
