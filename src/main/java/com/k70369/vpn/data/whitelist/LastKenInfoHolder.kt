/*
 * Holds the most recent KenInfo passed to update in a StateFlow, and last stays null until update
 * is first called.
 */
package com.k70369.vpn.data.whitelist

import com.k70369.vpn.data.model.KenInfo

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 保存最近一次通过 [update] 传入的 KenInfo。
 */
class LastKenInfoHolder {
    private val _last = MutableStateFlow<KenInfo?>(null)
    val last: KenInfo?
        get() = _last.value

    fun update(info: KenInfo) {
        _last.value = info
    }
}
