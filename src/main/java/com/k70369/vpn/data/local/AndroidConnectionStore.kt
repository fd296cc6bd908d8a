/*
 * Keeps the current connection's details in a private SharedPreferences file, and every property
 * reads its value straight from preferences. saveConnection writes the share link, protocol, node
 * name and the optional expiresAt and outbound JSON in one edit, and it also drops any stored node
 * inbound id. For that reason, saveNodeInboundId has to be called after saveConnection, not before
 * it. The connected-since time and the last connected profile id sit in the same file and survive
 * saveConnection; only clear() removes them.
 */
package com.k70369.vpn.data.local

import android.content.Context

class AndroidConnectionStore (
    context: Context,
) : ConnectionStore {
    private val prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)

    override fun saveConnection(
        shareLink: String,
        protocol: String,
        nodeName: String,
        expiresAt: String?,
        xrayOutboundJson: String?,
    ) {
        prefs.edit()
            .putString(KEY_SHARE_LINK, shareLink)
            .putString(KEY_PROTOCOL, protocol)
            .putString(KEY_NODE_NAME, nodeName)
            .apply {
                if (expiresAt != null) putString(KEY_EXPIRES_AT, expiresAt)
                else remove(KEY_EXPIRES_AT)
            }
            .apply {
                if (xrayOutboundJson != null) putString(KEY_XRAY_OUTBOUND_JSON, xrayOutboundJson)
                else remove(KEY_XRAY_OUTBOUND_JSON)
            }
            .remove(KEY_NODE_INBOUND_ID)
            .apply()
    }

    override val shareLink: String? get() = prefs.getString(KEY_SHARE_LINK, null)

    override val xrayOutboundJson: String? get() = prefs.getString(KEY_XRAY_OUTBOUND_JSON, null)

    override val protocol: String? get() = prefs.getString(KEY_PROTOCOL, null)

    override val nodeName: String? get() = prefs.getString(KEY_NODE_NAME, null)

    override fun saveNodeInboundId(nodeInboundId: Int?) {
        prefs.edit()
            .apply {
                if (nodeInboundId != null) putInt(KEY_NODE_INBOUND_ID, nodeInboundId)
                else remove(KEY_NODE_INBOUND_ID)
            }
            .apply()
    }

    /**
     * contains is checked first because getInt needs a default value; without the check, a missing
     * id would read as 0 instead of null.
     */
    override val nodeInboundId: Int? get() =
        if (prefs.contains(KEY_NODE_INBOUND_ID)) prefs.getInt(KEY_NODE_INBOUND_ID, 0) else null

    override fun saveLastConnectedProfileId(profileId: String) {
        prefs.edit()
            .putString(KEY_LAST_CONNECTED_PROFILE_ID, profileId)
            .apply()
    }

    override val lastConnectedProfileId: String? get() =
        prefs.getString(KEY_LAST_CONNECTED_PROFILE_ID, null)

    override fun clearLastConnectedProfileId() {
        prefs.edit()
            .remove(KEY_LAST_CONNECTED_PROFILE_ID)
            .apply()
    }

    override fun markConnected(connectedSinceMs: Long) {
        prefs.edit()
            .putLong(KEY_CONNECTED_SINCE, connectedSinceMs)
            .apply()
    }

    override fun getConnectedSinceMs(): Long? =
        if (prefs.contains(KEY_CONNECTED_SINCE)) prefs.getLong(KEY_CONNECTED_SINCE, 0L) else null

    override fun clearConnected() {
        prefs.edit()
            .remove(KEY_CONNECTED_SINCE)
            .apply()
    }

    /**
     * Removes every key in this file, including the connected-since time and the last connected
     * profile id.
     */
    override fun clear() {
        prefs.edit().clear().apply()
    }

    private companion object {
        const val PREF_FILE = "seldaren_connection"
        const val KEY_SHARE_LINK = "share_link"
        const val KEY_PROTOCOL = "protocol"
        const val KEY_NODE_NAME = "node_name"
        const val KEY_EXPIRES_AT = "expires_at"
        const val KEY_XRAY_OUTBOUND_JSON = "xray_outbound_json"
        const val KEY_NODE_INBOUND_ID = "node_inbound_id"
        const val KEY_LAST_CONNECTED_PROFILE_ID = "last_connected_profile_id"
        const val KEY_CONNECTED_SINCE = "connected_since_ms"
    }
}
