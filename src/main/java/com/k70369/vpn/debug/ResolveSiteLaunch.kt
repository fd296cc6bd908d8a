/*
 * Turns merchant site resolution into UI effects: it awaits the resolver, clears the caller's
 * loading flag, then either opens the resolved site through the launcher or writes a message into
 * the caller's error state.
 */
package com.k70369.vpn.debug

import androidx.compose.runtime.MutableState
import com.k70369.vpn.ui.web.SiteLaunchData

/**
 * 「进入网站」的解析入口，先结束 loading，再按 [MerchantSiteResolver.Result] 分发：
 *  - Success                        → 交给 SiteLauncher 打开
 *  - MerchantNotConfigured          → 提示 [merchantMissingMsg]
 *  - KenInfoFailed / NoReachableUrl → 提示 [resolveFailedMsg]
 */
internal suspend fun resolveSiteLaunch(
    features: RealDebugFeatures,
    merchantMissingMsg: String,
    resolveFailedMsg: String,
    loading: MutableState<Boolean>,
    errorText: MutableState<String?>,
) {
    // Suspends until the resolver returns; loading is cleared only after that.
    val result = features.merchantSiteResolver.resolve()
    // Cleared before the branch, so loading has already ended for every result before the site
    // opens or the error text is set.
    loading.value = false
    when (result) {
        is MerchantSiteResolver.Result.Success ->
            features.siteLauncher.open(
                SiteLaunchData(
                    result.launch.url,
                    result.launch.ip,
                    result.launch.cdnKey,
                    result.launch.useCdnAuth,
                    result.launch.appUaSuffix,
                ),
            )
        MerchantSiteResolver.Result.MerchantNotConfigured -> errorText.value = merchantMissingMsg
        // Both failure kinds map to the same message, so the user sees one text for either cause.
        MerchantSiteResolver.Result.KenInfoFailed,
        MerchantSiteResolver.Result.NoReachableUrl,
        -> errorText.value = resolveFailedMsg
    }
}
