/*
 * Produces a device identifier and caches it in private preferences, so later calls return the
 * same value. The first computation prefers the OAID and turns it into a name-based UUID, so only
 * the derived UUID is stored. Without an OAID it falls back to a user id that is kept under its
 * own key. Once a snapshot is saved, the OAID is not read again, even if it becomes available
 * later.
 */
package com.k70369.vpn.data.local

import android.content.Context
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import java.util.UUID

class AndroidUserIdentityStore(context: Context) : UserIdentityStore {
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun deviceIdSnapshot(): DeviceIdSnapshot {
        readPersistedSnapshot()?.let { return it }
        val snapshot = computeSnapshot()
        persistSnapshot(snapshot)
        return snapshot
    }

    private fun readPersistedSnapshot(): DeviceIdSnapshot? {
        // A blank stored id counts as missing and leads to a new computation.
        val id = prefs.getString(KEY_DEVICE_ID, null)?.takeIf { it.isNotBlank() } ?: return null
        return DeviceIdSnapshot(
            id = id,
            isOaid = prefs.getBoolean(KEY_IS_OAID, false),
        )
    }

    private fun persistSnapshot(snapshot: DeviceIdSnapshot) {
        prefs.edit()
            .putString(KEY_DEVICE_ID, snapshot.id)
            .putBoolean(KEY_IS_OAID, snapshot.isOaid)
            .apply()
    }

    private fun computeSnapshot(): DeviceIdSnapshot {
        val oaid = oaidOrNull()
        if (oaid != null) {
            return DeviceIdSnapshot(
                id = UUID.nameUUIDFromBytes(oaid.toByteArray(Charsets.UTF_8)).toString(),
                isOaid = true,
            )
        }
        return DeviceIdSnapshot(id = fallbackUserId(), isOaid = false)
    }

    /**
     * Best-effort OAID.
     * Returns null when it is missing, blank, or made only of zeros and dashes.
     */
    private fun oaidOrNull(): String? {
        val oaid = DeviceIdentifier.getOAID(appContext) ?: return null
        return oaid.takeIf { it.isNotBlank() && it.any { c -> c != '0' && c != '-' } }
    }

    private fun fallbackUserId(): String {
        // The fallback id has its own key, so it stays the same even if the snapshot entries are
        // removed.
        val existing = prefs.getString(KEY_USER_ID, null)
        if (!existing.isNullOrBlank()) return existing
        val generated = generateUserId()
        prefs.edit().putString(KEY_USER_ID, generated).apply()
        return generated
    }

    companion object {
        private const val PREFS_NAME = "seldaren_user_identity"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_DEVICE_ID = "device_id_snapshot"
        private const val KEY_IS_OAID = "device_id_is_oaid"
    }
}
