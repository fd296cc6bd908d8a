package com.k70369.vpn.domain

import kotlinx.coroutines.flow.StateFlow

/**
 * 应用内自更新。实现接受下载 URL 列表，并通过 [progress] 报告进度。
 */
interface AppUpdater {
    val progress: StateFlow<UpdateProgress>

    /**
     * Returns nothing; callers follow the outcome through progress.
     */
    fun startUpdate(downloadUrls: List<String>)
}
