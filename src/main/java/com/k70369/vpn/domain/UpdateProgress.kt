package com.k70369.vpn.domain

/**
 * 自动更新安装流水线的实时进度：
 *
 *  - [Idle]          ：空闲
 *  - [Downloading]   ：下载中，[Downloading.percent] 为百分比
 *  - [Installing]    ：准备安装
 *  - [Failed]        ：失败，附带错误文案
 */
sealed interface UpdateProgress {
    data object Idle : UpdateProgress
    /**
     * percent is not range-checked here and is stored as given.
     */
    data class Downloading(val percent: Int) : UpdateProgress
    data object Installing : UpdateProgress
    data class Failed(val message: String) : UpdateProgress
}
