package com.k70369.vpn.data.remote

interface ClientDeviceInfoProvider {
    /**
     * The default implementation rebuilds this on every call instead of caching it.
     */
    fun current(): ClientDeviceInfo
}
