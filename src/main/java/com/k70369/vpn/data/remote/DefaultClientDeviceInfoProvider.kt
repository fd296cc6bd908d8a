package com.k70369.vpn.data.remote

import com.k70369.vpn.AppBuildConfig
import com.k70369.vpn.data.local.UserIdentityStore

class DefaultClientDeviceInfoProvider(
    private val userIdentityStore: UserIdentityStore,
) : ClientDeviceInfoProvider {
    override fun current(): ClientDeviceInfo {
        // Id and OAID flag come from one snapshot, so they always match.
        val snapshot = userIdentityStore.deviceIdSnapshot()
        return ClientDeviceInfo(
            deviceId = snapshot.id,
            isOaid = snapshot.isOaid,
            deviceName = PlatformDeviceInfo.getDeviceName().ifBlank { null },
            appVersion = AppBuildConfig.appVersion.ifBlank { null },
        )
    }
}
