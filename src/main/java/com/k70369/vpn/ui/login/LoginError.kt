package com.k70369.vpn.ui.login

/**
 * Login-domain error model.
 *
 * ViewModel 只保留錯誤類型，不直接持有任何 UI 字串或 Resources。
 */
sealed class LoginError {
    /** 帳號或密碼為空。 */
    data object Empty : LoginError()

    /** 帳號或密碼不正確。 */
    data object InvalidCredentials : LoginError()

    /** 商戶已停用。 */
    data object MerchantDisabled : LoginError()

    /** 速率限制。 */
    data object RateLimited : LoginError()

    /** 網路連線問題。 */
    data object Network : LoginError()

    /** 其他未知錯誤，帶有原始訊息。 */
    data class Unknown(val message: String?) : LoginError()

    /** 無法歸類的失敗。 */
    data object GenericFailure : LoginError()

    /** 除錯訊息。 */
    data class DebugMessage(val message: String) : LoginError()
}
