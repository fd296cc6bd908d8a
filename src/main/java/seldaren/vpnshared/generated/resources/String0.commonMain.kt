/*
 * Defines the shared module's localized strings. For each key, a lazy value builds one
 * StringResource with two ResourceItem entries: one tied to LanguageQualifier("en") and one with
 * no qualifiers. Each entry points into its own strings file by an offset and a size, and the
 * value is exposed as an extension property on Res.string. The collect function at the end reads
 * all of these properties into a map supplied by the caller. Within each strings file, an entry
 * starts one past the end of the one before it, so the two files' offsets match until their sizes
 * first differ.
 */
@file:OptIn(InternalResourceApi::class)

package seldaren.vpnshared.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.LanguageQualifier
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Directory prefix that every path string in this file begins with, ahead of the values-en or
 * values subfolder.
 */
private const val MD = "composeResources/seldaren.vpnshared.generated.resources/"

/**
 * Built on the first read of the getter further down and cached afterwards. Kotlin's default lazy
 * is synchronized, so two threads reading at the same moment still share one instance. Both files
 * give offset 10 and size 36, so the entry ends at 10 + 36 = 46 and the next key starts at 47, one
 * past that end.
 */
private val appNameRes by lazy {
        // The first argument is the key with a string: prefix and the second is the plain key. The
        // set holds one item per language variant. The en-qualified item matches an English
        // environment, and the item with an empty qualifier set is the default for other locales.
        StringResource("string:app_name", "app_name", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 10, 36), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 10, 36), 
))
    }

/**
 * Each read returns the instance cached by the lazy delegate, so repeated reads do not build a new
 * StringResource.
 */
val Res.string.app_name: StringResource get() = appNameRes

/**
 * Same range in both files: it starts at 47, one past app_name's end at 46, and 47 + 35 = 82, so
 * the next entry begins at 83.
 */
private val cnAppNameRes by lazy {
        StringResource("string:cn_app_name", "cn_app_name", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 47, 35), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 47, 35), 
))
    }

val Res.string.cn_app_name: StringResource get() = cnAppNameRes

/**
 * Offset 83 and size 62 in both files; 83 + 62 = 145, which leaves 146 as the next start.
 */
private val cnAppTaglineRes by lazy {
        StringResource("string:cn_app_tagline", "cn_app_tagline", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 83, 62), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 83, 62), 
))
    }

val Res.string.cn_app_tagline: StringResource get() = cnAppTaglineRes

/**
 * Both items read 60 from offset 146, ending at 206, so the next offset is 207. The show-password
 * entry below also has size 60 but starts at its own offset, 253.
 */
private val cnContentDescriptionHidePasswordRes by lazy {
        StringResource("string:cn_content_description_hide_password", "cn_content_description_hide_password", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 146, 60), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 146, 60), 
))
    }

val Res.string.cn_content_description_hide_password: StringResource get() = cnContentDescriptionHidePasswordRes

/**
 * 207 + 45 = 252, so the next start is 253; the en and default files still agree.
 */
private val cnContentDescriptionLogoutRes by lazy {
        StringResource("string:cn_content_description_logout", "cn_content_description_logout", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 207, 45), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 207, 45), 
))
    }

val Res.string.cn_content_description_logout: StringResource get() = cnContentDescriptionLogoutRes

/**
 * Offset 253 and size 60 end at 313; the vpn_shield entry picks up at 314.
 */
private val cnContentDescriptionShowPasswordRes by lazy {
        StringResource("string:cn_content_description_show_password", "cn_content_description_show_password", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 253, 60), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 253, 60), 
))
    }

val Res.string.cn_content_description_show_password: StringResource get() = cnContentDescriptionShowPasswordRes

/**
 * 314 + 57 = 371, so the next start is 372, still matching in both files.
 */
private val cnContentDescriptionVpnShieldRes by lazy {
        StringResource("string:cn_content_description_vpn_shield", "cn_content_description_vpn_shield", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 314, 57), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 314, 57), 
))
    }

val Res.string.cn_content_description_vpn_shield: StringResource get() = cnContentDescriptionVpnShieldRes

/**
 * Runs from 372 with size 37 to 409; cn_info_label_protocol starts at 410.
 */
private val cnInfoLabelAccountRes by lazy {
        StringResource("string:cn_info_label_account", "cn_info_label_account", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 372, 37), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 372, 37), 
))
    }

val Res.string.cn_info_label_account: StringResource get() = cnInfoLabelAccountRes

/**
 * 410 + 38 = 448, so the next start is 449.
 */
private val cnInfoLabelProtocolRes by lazy {
        StringResource("string:cn_info_label_protocol", "cn_info_label_protocol", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 410, 38), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 410, 38), 
))
    }

val Res.string.cn_info_label_protocol: StringResource get() = cnInfoLabelProtocolRes

/**
 * 449 + 41 = 490, so the next start is 491.
 */
private val cnInfoLabelUserIdRes by lazy {
        StringResource("string:cn_info_label_user_id", "cn_info_label_user_id", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 449, 41), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 449, 41), 
))
    }

val Res.string.cn_info_label_user_id: StringResource get() = cnInfoLabelUserIdRes

/**
 * 491 + 51 = 542; cn_info_value_empty starts at 543.
 */
private val cnInfoLabelUserLocationRes by lazy {
        StringResource("string:cn_info_label_user_location", "cn_info_label_user_location", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 491, 51), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 491, 51), 
))
    }

val Res.string.cn_info_label_user_location: StringResource get() = cnInfoLabelUserLocationRes

/**
 * 543 + 31 = 574, so the next start is 575.
 */
private val cnInfoValueEmptyRes by lazy {
        StringResource("string:cn_info_value_empty", "cn_info_value_empty", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 543, 31), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 543, 31), 
))
    }

val Res.string.cn_info_value_empty: StringResource get() = cnInfoValueEmptyRes

/**
 * 575 + 43 = 618, so the next start is 619.
 */
private val cnInfoValueNoServerRes by lazy {
        StringResource("string:cn_info_value_no_server", "cn_info_value_no_server", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 575, 43), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 575, 43), 
))
    }

val Res.string.cn_info_value_no_server: StringResource get() = cnInfoValueNoServerRes

/**
 * 619 + 31 = 650; both files still agree, and the password label follows at 651. The separate
 * login_button key near the end is a different resource with different offsets.
 */
private val cnLoginButtonRes by lazy {
        StringResource("string:cn_login_button", "cn_login_button", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 619, 31), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 619, 31), 
))
    }

val Res.string.cn_login_button: StringResource get() = cnLoginButtonRes

/**
 * 651 + 39 = 690, so the next start is 691.
 */
private val cnLoginPasswordLabelRes by lazy {
        StringResource("string:cn_login_password_label", "cn_login_password_label", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 651, 39), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 651, 39), 
))
    }

val Res.string.cn_login_password_label: StringResource get() = cnLoginPasswordLabelRes

/**
 * 691 + 57 = 748, so the next start is 749.
 */
private val cnLoginPasswordPlaceholderRes by lazy {
        StringResource("string:cn_login_password_placeholder", "cn_login_password_placeholder", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 691, 57), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 691, 57), 
))
    }

val Res.string.cn_login_password_placeholder: StringResource get() = cnLoginPasswordPlaceholderRes

/**
 * 749 + 39 = 788, so the next start is 789. The size equals the password label's, but the range is
 * different.
 */
private val cnLoginUsernameLabelRes by lazy {
        StringResource("string:cn_login_username_label", "cn_login_username_label", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 749, 39), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 749, 39), 
))
    }

val Res.string.cn_login_username_label: StringResource get() = cnLoginUsernameLabelRes

/**
 * 789 + 61 = 850, so the next start is 851.
 */
private val cnLoginUsernamePlaceholderRes by lazy {
        StringResource("string:cn_login_username_placeholder", "cn_login_username_placeholder", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 789, 61), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 789, 61), 
))
    }

val Res.string.cn_login_username_placeholder: StringResource get() = cnLoginUsernamePlaceholderRes

/**
 * 851 + 81 = 932, so the next start is 933; 81 is the largest size among the cn_ keys.
 */
private val cnSecurityBadgeRes by lazy {
        StringResource("string:cn_security_badge", "cn_security_badge", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 851, 81), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 851, 81), 
))
    }

val Res.string.cn_security_badge: StringResource get() = cnSecurityBadgeRes

/**
 * 933 + 44 = 977, so the next start is 978.
 */
private val cnSelectServerRes by lazy {
        StringResource("string:cn_select_server", "cn_select_server", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 933, 44), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 933, 44), 
))
    }

val Res.string.cn_select_server: StringResource get() = cnSelectServerRes

/**
 * 978 + 60 = 1038, so the next start is 1039.
 */
private val cnSettingsDebugToggleRes by lazy {
        StringResource("string:cn_settings_debug_toggle", "cn_settings_debug_toggle", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 978, 60), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 978, 60), 
))
    }

val Res.string.cn_settings_debug_toggle: StringResource get() = cnSettingsDebugToggleRes

/**
 * 1039 + 64 = 1103, so the next start is 1104.
 */
private val cnShieldHintConnectedRes by lazy {
        StringResource("string:cn_shield_hint_connected", "cn_shield_hint_connected", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1039, 64), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1039, 64), 
))
    }

val Res.string.cn_shield_hint_connected: StringResource get() = cnShieldHintConnectedRes

/**
 * 1104 + 69 = 1173, so the next start is 1174.
 */
private val cnShieldHintConnectingRes by lazy {
        StringResource("string:cn_shield_hint_connecting", "cn_shield_hint_connecting", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1104, 69), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1104, 69), 
))
    }

val Res.string.cn_shield_hint_connecting: StringResource get() = cnShieldHintConnectingRes

/**
 * 1174 + 59 = 1233, so the next start is 1234.
 */
private val cnShieldHintIdleRes by lazy {
        StringResource("string:cn_shield_hint_idle", "cn_shield_hint_idle", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1174, 59), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1174, 59), 
))
    }

val Res.string.cn_shield_hint_idle: StringResource get() = cnShieldHintIdleRes

/**
 * 1234 + 47 = 1281, so the next start is 1282.
 */
private val cnStatusCaptionConnectedRes by lazy {
        StringResource("string:cn_status_caption_connected", "cn_status_caption_connected", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1234, 47), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1234, 47), 
))
    }

val Res.string.cn_status_caption_connected: StringResource get() = cnStatusCaptionConnectedRes

/**
 * 1282 + 48 = 1330, so the next start is 1331.
 */
private val cnStatusCaptionConnectingRes by lazy {
        StringResource("string:cn_status_caption_connecting", "cn_status_caption_connecting", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1282, 48), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1282, 48), 
))
    }

val Res.string.cn_status_caption_connecting: StringResource get() = cnStatusCaptionConnectingRes

/**
 * 1331 + 50 = 1381, so the next start is 1382.
 */
private val cnStatusCaptionDisconnectedRes by lazy {
        StringResource("string:cn_status_caption_disconnected", "cn_status_caption_disconnected", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1331, 50), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1331, 50), 
))
    }

val Res.string.cn_status_caption_disconnected: StringResource get() = cnStatusCaptionDisconnectedRes

/**
 * 1382 + 47 = 1429, so the next start is 1430.
 */
private val cnStatusCaptionErrorRes by lazy {
        StringResource("string:cn_status_caption_error", "cn_status_caption_error", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1382, 47), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1382, 47), 
))
    }

val Res.string.cn_status_caption_error: StringResource get() = cnStatusCaptionErrorRes

/**
 * 1430 + 47 = 1477, so the next start is 1478.
 */
private val cnStatusConnectedRes by lazy {
        StringResource("string:cn_status_connected", "cn_status_connected", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1430, 47), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1430, 47), 
))
    }

val Res.string.cn_status_connected: StringResource get() = cnStatusConnectedRes

/**
 * 1478 + 44 = 1522, so the next start is 1523.
 */
private val cnStatusConnectingRes by lazy {
        StringResource("string:cn_status_connecting", "cn_status_connecting", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1478, 44), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1478, 44), 
))
    }

val Res.string.cn_status_connecting: StringResource get() = cnStatusConnectingRes

/**
 * 1523 + 46 = 1569, so the next start is 1570.
 */
private val cnStatusDisconnectedRes by lazy {
        StringResource("string:cn_status_disconnected", "cn_status_disconnected", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1523, 46), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1523, 46), 
))
    }

val Res.string.cn_status_disconnected: StringResource get() = cnStatusDisconnectedRes

/**
 * 1570 + 47 = 1617, so the next start is 1618.
 */
private val cnStatusDisconnectingRes by lazy {
        StringResource("string:cn_status_disconnecting", "cn_status_disconnecting", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1570, 47), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1570, 47), 
))
    }

val Res.string.cn_status_disconnecting: StringResource get() = cnStatusDisconnectingRes

/**
 * 1618 + 39 = 1657, so the next start is 1658.
 */
private val cnStatusErrorRes by lazy {
        StringResource("string:cn_status_error", "cn_status_error", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1618, 39), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1618, 39), 
))
    }

val Res.string.cn_status_error: StringResource get() = cnStatusErrorRes

/**
 * 1658 + 43 = 1701, so the next start is 1702; this is the last cn_ key.
 */
private val cnStatusPreparingRes by lazy {
        StringResource("string:cn_status_preparing", "cn_status_preparing", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1658, 43), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1658, 43), 
))
    }

val Res.string.cn_status_preparing: StringResource get() = cnStatusPreparingRes

/**
 * 1702 + 79 = 1781, so the next start is 1782. This is the last entry whose en and default items
 * carry identical offsets and sizes.
 */
private val debugClearImportedButtonRes by lazy {
        StringResource("string:debug_clear_imported_button", "debug_clear_imported_button", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1702, 79), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1702, 79), 
))
    }

val Res.string.debug_clear_imported_button: StringResource get() = debugClearImportedButtonRes

/**
 * Here the two files first diverge. The en value has size 148 and the default has 116, so the next
 * en offset is 1782 + 148 + 1 = 1931 and the next default offset is 1782 + 116 + 1 = 1899. From
 * here on, the en offsets run ahead of the default ones by a gap that changes with each size
 * difference.
 */
private val debugClearImportedConfirmRes by lazy {
        // Both items still share offset 1782; only their sizes differ, so the offsets separate
        // after this entry rather than at it. Because offsets are positions in one shared file,
        // changing any value's size shifts every later offset in that file.
        StringResource("string:debug_clear_imported_confirm", "debug_clear_imported_confirm", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1782, 148), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1782, 116), 
))
    }

val Res.string.debug_clear_imported_confirm: StringResource get() = debugClearImportedConfirmRes

/**
 * en 1931 + 55 = 1986, so the next is 1987; default 1899 + 47 = 1946, so the next is 1947. The gap
 * grows from 32 to 40 because the en value is 8 longer.
 */
private val debugEnterSiteButtonRes by lazy {
        StringResource("string:debug_enter_site_button", "debug_enter_site_button", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1931, 55), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1899, 47), 
))
    }

val Res.string.debug_enter_site_button: StringResource get() = debugEnterSiteButtonRes

/**
 * en 1987 + 101 = 2088 and default 1947 + 89 = 2036, so the gap widens by 12 to 52.
 */
private val debugEnterSiteMerchantMissingRes by lazy {
        StringResource("string:debug_enter_site_merchant_missing", "debug_enter_site_merchant_missing", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 1987, 101), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 1947, 89), 
))
    }

val Res.string.debug_enter_site_merchant_missing: StringResource get() = debugEnterSiteMerchantMissingRes

/**
 * en 2089 + 82 = 2171 and default 2037 + 74 = 2111, so the gap is now 60.
 */
private val debugEnterSiteNotConnectedRes by lazy {
        StringResource("string:debug_enter_site_not_connected", "debug_enter_site_not_connected", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 2089, 82), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2037, 74), 
))
    }

val Res.string.debug_enter_site_not_connected: StringResource get() = debugEnterSiteNotConnectedRes

/**
 * en 2172 + 99 = 2271 and default 2112 + 87 = 2199, so the gap is now 72.
 */
private val debugEnterSiteResolveFailedRes by lazy {
        StringResource("string:debug_enter_site_resolve_failed", "debug_enter_site_resolve_failed", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 2172, 99), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2112, 87), 
))
    }

val Res.string.debug_enter_site_resolve_failed: StringResource get() = debugEnterSiteResolveFailedRes

/**
 * The default size 79 exceeds the en size 71, so the gap shrinks. en 2272 + 71 = 2343 and default
 * 2200 + 79 = 2279, so the next offsets, 2344 and 2280, are 64 apart.
 */
private val debugImportProfileButtonRes by lazy {
        StringResource("string:debug_import_profile_button", "debug_import_profile_button", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 2272, 71), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2200, 79), 
))
    }

val Res.string.debug_import_profile_button: StringResource get() = debugImportProfileButtonRes

/**
 * Equal sizes of 69 keep the gap at 64: en runs from 2344 to 2413 and default from 2280 to 2349.
 */
private val debugMerchantEditAccountLabelRes by lazy {
        StringResource("string:debug_merchant_edit_account_label", "debug_merchant_edit_account_label", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 2344, 69), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2280, 69), 
))
    }

val Res.string.debug_merchant_edit_account_label: StringResource get() = debugMerchantEditAccountLabelRes

/**
 * Size 65 in both files; en ends at 2479 and default at 2415, so the gap stays 64.
 */
private val debugMerchantEditKeyLabelRes by lazy {
        StringResource("string:debug_merchant_edit_key_label", "debug_merchant_edit_key_label", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 2414, 65), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2350, 65), 
))
    }

val Res.string.debug_merchant_edit_key_label: StringResource get() = debugMerchantEditKeyLabelRes

/**
 * Size 51 in both files; the next offsets are 2532 and 2468.
 */
private val debugMerchantPeekAccountRes by lazy {
        StringResource("string:debug_merchant_peek_account", "debug_merchant_peek_account", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 2480, 51), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2416, 51), 
))
    }

val Res.string.debug_merchant_peek_account: StringResource get() = debugMerchantPeekAccountRes

/**
 * The default size 74 against the en size 70 narrows the gap by 4. The next en offset is 2603 and
 * the next default offset is 2543, 60 apart.
 */
private val debugMerchantPeekButtonRes by lazy {
        StringResource("string:debug_merchant_peek_button", "debug_merchant_peek_button", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 2532, 70), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2468, 74), 
))
    }

val Res.string.debug_merchant_peek_button: StringResource get() = debugMerchantPeekButtonRes

/**
 * Size 41 in both files; en runs from 2603 to 2644 and default from 2543 to 2584.
 */
private val debugMerchantPeekCloseRes by lazy {
        StringResource("string:debug_merchant_peek_close", "debug_merchant_peek_close", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 2603, 41), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2543, 41), 
))
    }

val Res.string.debug_merchant_peek_close: StringResource get() = debugMerchantPeekCloseRes

/**
 * Size 64 in both files; the next offsets are 2710 and 2650.
 */
private val debugMerchantPeekCollectedAtRes by lazy {
        StringResource("string:debug_merchant_peek_collected_at", "debug_merchant_peek_collected_at", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 2645, 64), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2585, 64), 
))
    }

val Res.string.debug_merchant_peek_collected_at: StringResource get() = debugMerchantPeekCollectedAtRes

/**
 * Size 60 in both files. Offsets only mean something within their own file: the default range ends
 * at 2710, the same number at which this entry's en range starts.
 */
private val debugMerchantPeekDialogTitleRes by lazy {
        StringResource("string:debug_merchant_peek_dialog_title", "debug_merchant_peek_dialog_title", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 2710, 60), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2650, 60), 
))
    }

val Res.string.debug_merchant_peek_dialog_title: StringResource get() = debugMerchantPeekDialogTitleRes

/**
 * Size 55 in both files; the next offsets are 2827 and 2767.
 */
private val debugMerchantPeekDomainsRes by lazy {
        StringResource("string:debug_merchant_peek_domains", "debug_merchant_peek_domains", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 2771, 55), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2711, 55), 
))
    }

val Res.string.debug_merchant_peek_domains: StringResource get() = debugMerchantPeekDomainsRes

/**
 * Size 48 in both files; the next offsets are 2876 and 2816.
 */
private val debugMerchantPeekIpv4Res by lazy {
        StringResource("string:debug_merchant_peek_ipv4", "debug_merchant_peek_ipv4", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 2827, 48), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2767, 48), 
))
    }

val Res.string.debug_merchant_peek_ipv4: StringResource get() = debugMerchantPeekIpv4Res

/**
 * Same size, 48, as the ipv4 entry, in the next slot: en runs from 2876 to 2924 and default from
 * 2816 to 2864.
 */
private val debugMerchantPeekIpv6Res by lazy {
        StringResource("string:debug_merchant_peek_ipv6", "debug_merchant_peek_ipv6", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 2876, 48), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2816, 48), 
))
    }

val Res.string.debug_merchant_peek_ipv6: StringResource get() = debugMerchantPeekIpv6Res

/**
 * Size 52 in both files; the next offsets are 2978 and 2918.
 */
private val debugMerchantPeekKenPortRes by lazy {
        StringResource("string:debug_merchant_peek_ken_port", "debug_merchant_peek_ken_port", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 2925, 52), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2865, 52), 
))
    }

val Res.string.debug_merchant_peek_ken_port: StringResource get() = debugMerchantPeekKenPortRes

/**
 * Size 58 in both files; the next offsets are 3037 and 2977.
 */
private val debugMerchantPeekKeyLengthRes by lazy {
        StringResource("string:debug_merchant_peek_key_length", "debug_merchant_peek_key_length", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 2978, 58), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2918, 58), 
))
    }

val Res.string.debug_merchant_peek_key_length: StringResource get() = debugMerchantPeekKeyLengthRes

/**
 * Size 57 in both files; the next offsets are 3095 and 3035.
 */
private val debugMerchantPeekMainPortRes by lazy {
        StringResource("string:debug_merchant_peek_main_port", "debug_merchant_peek_main_port", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3037, 57), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 2977, 57), 
))
    }

val Res.string.debug_merchant_peek_main_port: StringResource get() = debugMerchantPeekMainPortRes

/**
 * The default size 65 against the en size 61 cuts the gap to 56. en 3095 + 61 = 3156 and default
 * 3035 + 65 = 3100, so the next offsets are 3157 and 3101.
 */
private val debugMerchantPeekShowFullKeyRes by lazy {
        StringResource("string:debug_merchant_peek_show_full_key", "debug_merchant_peek_show_full_key", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3095, 61), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3035, 65), 
))
    }

val Res.string.debug_merchant_peek_show_full_key: StringResource get() = debugMerchantPeekShowFullKeyRes

/**
 * Size 67 in both files; the ranges end at 3224 and 3168.
 */
private val debugMerchantPeekWhitelistCacheRes by lazy {
        StringResource("string:debug_merchant_peek_whitelist_cache", "debug_merchant_peek_whitelist_cache", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3157, 67), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3101, 67), 
))
    }

val Res.string.debug_merchant_peek_whitelist_cache: StringResource get() = debugMerchantPeekWhitelistCacheRes

/**
 * Size 33 in both files; the next offsets are 3259 and 3203.
 */
private val debugPanelClearRes by lazy {
        StringResource("string:debug_panel_clear", "debug_panel_clear", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3225, 33), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3169, 33), 
))
    }

val Res.string.debug_panel_clear: StringResource get() = debugPanelClearRes

/**
 * Size 36 in both files; the next offsets are 3296 and 3240.
 */
private val debugPanelCollapseRes by lazy {
        StringResource("string:debug_panel_collapse", "debug_panel_collapse", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3259, 36), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3203, 36), 
))
    }

val Res.string.debug_panel_collapse: StringResource get() = debugPanelCollapseRes

/**
 * Size 38 in both files; the next offsets are 3335 and 3279.
 */
private val debugPanelCopiedRes by lazy {
        StringResource("string:debug_panel_copied", "debug_panel_copied", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3296, 38), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3240, 38), 
))
    }

val Res.string.debug_panel_copied: StringResource get() = debugPanelCopiedRes

/**
 * Size 32 in both files; the next offsets are 3368 and 3312.
 */
private val debugPanelCopyRes by lazy {
        StringResource("string:debug_panel_copy", "debug_panel_copy", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3335, 32), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3279, 32), 
))
    }

val Res.string.debug_panel_copy: StringResource get() = debugPanelCopyRes

/**
 * Size 101 in both files, the largest among the debug_panel keys; en runs from 3368 to 3469 and
 * default from 3312 to 3413.
 */
private val debugPanelEmptyRes by lazy {
        StringResource("string:debug_panel_empty", "debug_panel_empty", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3368, 101), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3312, 101), 
))
    }

val Res.string.debug_panel_empty: StringResource get() = debugPanelEmptyRes

/**
 * Size 34 in both files; the next offsets are 3505 and 3449.
 */
private val debugPanelExpandRes by lazy {
        StringResource("string:debug_panel_expand", "debug_panel_expand", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3470, 34), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3414, 34), 
))
    }

val Res.string.debug_panel_expand: StringResource get() = debugPanelExpandRes

/**
 * Size 59 in both files; the next offsets are 3565 and 3509.
 */
private val debugPanelTitleCollapsedRes by lazy {
        StringResource("string:debug_panel_title_collapsed", "debug_panel_title_collapsed", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3505, 59), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3449, 59), 
))
    }

val Res.string.debug_panel_title_collapsed: StringResource get() = debugPanelTitleCollapsedRes

/**
 * Size 58 in both files; the next offsets are 3624 and 3568.
 */
private val debugPanelTitleExpandedRes by lazy {
        StringResource("string:debug_panel_title_expanded", "debug_panel_title_expanded", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3565, 58), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3509, 58), 
))
    }

val Res.string.debug_panel_title_expanded: StringResource get() = debugPanelTitleExpandedRes

/**
 * The en size 89 against the default size 69 widens the gap by 20 to 76. The next en offset is
 * 3714 and the next default offset is 3638.
 */
private val errorContactSupportRes by lazy {
        StringResource("string:error_contact_support", "error_contact_support", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3624, 89), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3568, 69), 
))
    }

val Res.string.error_contact_support: StringResource get() = errorContactSupportRes

/**
 * Size 43 in both files; the next offsets are 3758 and 3682.
 */
private val forceUpdateButtonRes by lazy {
        StringResource("string:force_update_button", "force_update_button", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3714, 43), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3638, 43), 
))
    }

val Res.string.force_update_button: StringResource get() = forceUpdateButtonRes

/**
 * Size 56 in both files; the next offsets are 3815 and 3739.
 */
private val forceUpdateDownloadingRes by lazy {
        StringResource("string:force_update_downloading", "force_update_downloading", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3758, 56), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3682, 56), 
))
    }

val Res.string.force_update_downloading: StringResource get() = forceUpdateDownloadingRes

/**
 * The en size 63 against the default size 59 pushes the gap to 80; the next offsets are 3879 and
 * 3799.
 */
private val forceUpdateFailedRes by lazy {
        StringResource("string:force_update_failed", "force_update_failed", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3815, 63), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3739, 59), 
))
    }

val Res.string.force_update_failed: StringResource get() = forceUpdateFailedRes

/**
 * The en size 51 against the default size 47 makes the gap 84; the next offsets are 3931 and 3847.
 */
private val forceUpdateInstallingRes by lazy {
        StringResource("string:force_update_installing", "force_update_installing", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3879, 51), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3799, 47), 
))
    }

val Res.string.force_update_installing: StringResource get() = forceUpdateInstallingRes

/**
 * The en size 100 against the default size 88 adds 12, for a gap of 96; the next offsets are 4032
 * and 3936.
 */
private val forceUpdateMessageRes by lazy {
        StringResource("string:force_update_message", "force_update_message", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 3931, 100), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3847, 88), 
))
    }

val Res.string.force_update_message: StringResource get() = forceUpdateMessageRes

/**
 * Size 34 in both files; the next offsets are 4067 and 3971.
 */
private val forceUpdateRetryRes by lazy {
        StringResource("string:force_update_retry", "force_update_retry", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4032, 34), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3936, 34), 
))
    }

val Res.string.force_update_retry: StringResource get() = forceUpdateRetryRes

/**
 * The en size 54 against the default size 46 makes the gap 104; the next offsets are 4122 and
 * 4018.
 */
private val forceUpdateTitleRes by lazy {
        StringResource("string:force_update_title", "force_update_title", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4067, 54), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 3971, 46), 
))
    }

val Res.string.force_update_title: StringResource get() = forceUpdateTitleRes

/**
 * Size 52 in both files; the next offsets are 4175 and 4071.
 */
private val globalConnectionConnectingRes by lazy {
        StringResource("string:global_connection_connecting", "global_connection_connecting", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4122, 52), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4018, 52), 
))
    }

val Res.string.global_connection_connecting: StringResource get() = globalConnectionConnectingRes

/**
 * Size 50 in both files. The next default offset, 4122, equals the en offset of
 * global_connection_connecting, which is another match across two unrelated files.
 */
private val globalConnectionDisconnectedRes by lazy {
        StringResource("string:global_connection_disconnected", "global_connection_disconnected", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4175, 50), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4071, 50), 
))
    }

val Res.string.global_connection_disconnected: StringResource get() = globalConnectionDisconnectedRes

/**
 * Size 33 in both files; the next offsets are 4260 and 4156.
 */
private val globalConnectionOffRes by lazy {
        StringResource("string:global_connection_off", "global_connection_off", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4226, 33), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4122, 33), 
))
    }

val Res.string.global_connection_off: StringResource get() = globalConnectionOffRes

/**
 * Size 32 in both files; the next offsets are 4293 and 4189.
 */
private val globalConnectionOnRes by lazy {
        StringResource("string:global_connection_on", "global_connection_on", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4260, 32), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4156, 32), 
))
    }

val Res.string.global_connection_on: StringResource get() = globalConnectionOnRes

/**
 * Size 46 in both files; the next offsets are 4340 and 4236.
 */
private val globalConnectionSignalLabelRes by lazy {
        StringResource("string:global_connection_signal_label", "global_connection_signal_label", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4293, 46), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4189, 46), 
))
    }

val Res.string.global_connection_signal_label: StringResource get() = globalConnectionSignalLabelRes

/**
 * Size 44 in both files; the next offsets are 4385 and 4281.
 */
private val globalConnectionTimeLabelRes by lazy {
        StringResource("string:global_connection_time_label", "global_connection_time_label", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4340, 44), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4236, 44), 
))
    }

val Res.string.global_connection_time_label: StringResource get() = globalConnectionTimeLabelRes

/**
 * Size 34 in both files; the next offsets are 4420 and 4316.
 */
private val globalSettingsSymbolRes by lazy {
        StringResource("string:global_settings_symbol", "global_settings_symbol", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4385, 34), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4281, 34), 
))
    }

val Res.string.global_settings_symbol: StringResource get() = globalSettingsSymbolRes

/**
 * Size 49 in both files; the next offsets are 4470 and 4366.
 */
private val globalShuffleEnvironmentSymbolRes by lazy {
        StringResource("string:global_shuffle_environment_symbol", "global_shuffle_environment_symbol", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4420, 49), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4316, 49), 
))
    }

val Res.string.global_shuffle_environment_symbol: StringResource get() = globalShuffleEnvironmentSymbolRes

/**
 * Size 36 in both files; the next offsets are 4507 and 4403.
 */
private val importDialogCancelRes by lazy {
        StringResource("string:import_dialog_cancel", "import_dialog_cancel", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4470, 36), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4366, 36), 
))
    }

val Res.string.import_dialog_cancel: StringResource get() = importDialogCancelRes

/**
 * Size 50 in both files; the next offsets are 4558 and 4454.
 */
private val importDialogDisplayNameRes by lazy {
        StringResource("string:import_dialog_display_name", "import_dialog_display_name", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4507, 50), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4403, 50), 
))
    }

val Res.string.import_dialog_display_name: StringResource get() = importDialogDisplayNameRes

/**
 * Size 63 in both files; the next offsets are 4622 and 4518.
 */
private val importDialogErrorInvalidRes by lazy {
        StringResource("string:import_dialog_error_invalid", "import_dialog_error_invalid", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4558, 63), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4454, 63), 
))
    }

val Res.string.import_dialog_error_invalid: StringResource get() = importDialogErrorInvalidRes

/**
 * The default size 85 against the en size 73 shrinks the gap by 12 to 92; the next offsets are
 * 4696 and 4604.
 */
private val importDialogPlaceholderOutlineRes by lazy {
        StringResource("string:import_dialog_placeholder_outline", "import_dialog_placeholder_outline", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4622, 73), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4518, 85), 
))
    }

val Res.string.import_dialog_placeholder_outline: StringResource get() = importDialogPlaceholderOutlineRes

/**
 * The default size 100 against the en size 96 lowers the gap to 88; the next offsets are 4793 and
 * 4705.
 */
private val importDialogPlaceholderWgRes by lazy {
        StringResource("string:import_dialog_placeholder_wg", "import_dialog_placeholder_wg", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4696, 96), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4604, 100), 
))
    }

val Res.string.import_dialog_placeholder_wg: StringResource get() = importDialogPlaceholderWgRes

/**
 * The default size is 126 and the en size 122, the largest sizes here apart from
 * debug_clear_imported_confirm's en 148. The gap becomes 84, and the next offsets are 4916 and
 * 4832.
 */
private val importDialogPlaceholderXrayRes by lazy {
        StringResource("string:import_dialog_placeholder_xray", "import_dialog_placeholder_xray", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4793, 122), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4705, 126), 
))
    }

val Res.string.import_dialog_placeholder_xray: StringResource get() = importDialogPlaceholderXrayRes

/**
 * Size 36 in both files; the next offsets are 4953 and 4869.
 */
private val importDialogSubmitRes by lazy {
        StringResource("string:import_dialog_submit", "import_dialog_submit", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4916, 36), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4832, 36), 
))
    }

val Res.string.import_dialog_submit: StringResource get() = importDialogSubmitRes

/**
 * Size 45 in both files; the next offsets are 4999 and 4915.
 */
private val importDialogTabOutlineRes by lazy {
        StringResource("string:import_dialog_tab_outline", "import_dialog_tab_outline", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4953, 45), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4869, 45), 
))
    }

val Res.string.import_dialog_tab_outline: StringResource get() = importDialogTabOutlineRes

/**
 * Size 40 in both files; the next offsets are 5040 and 4956.
 */
private val importDialogTabWgRes by lazy {
        StringResource("string:import_dialog_tab_wg", "import_dialog_tab_wg", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 4999, 40), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4915, 40), 
))
    }

val Res.string.import_dialog_tab_wg: StringResource get() = importDialogTabWgRes

/**
 * Size 38 in both files; the next offsets are 5079 and 4995.
 */
private val importDialogTabXrayRes by lazy {
        StringResource("string:import_dialog_tab_xray", "import_dialog_tab_xray", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 5040, 38), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4956, 38), 
))
    }

val Res.string.import_dialog_tab_xray: StringResource get() = importDialogTabXrayRes

/**
 * The en size 47 against the default size 43 raises the gap to 88; the next offsets are 5127 and
 * 5039.
 */
private val importDialogTitleRes by lazy {
        StringResource("string:import_dialog_title", "import_dialog_title", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 5079, 47), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 4995, 43), 
))
    }

val Res.string.import_dialog_title: StringResource get() = importDialogTitleRes

/**
 * Size 60 in both files; the next offsets are 5188 and 5100.
 */
private val importProfileEntryRes by lazy {
        StringResource("string:import_profile_entry", "import_profile_entry", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 5127, 60), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 5039, 60), 
))
    }

val Res.string.import_profile_entry: StringResource get() = importProfileEntryRes

/**
 * The en size 100 against the default size 76 adds 24 to the gap, making it 112. This is the
 * biggest single step after the first split of 32. The next offsets are 5289 and 5177.
 */
private val importUnsupportedInRegionRes by lazy {
        StringResource("string:import_unsupported_in_region", "import_unsupported_in_region", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 5188, 100), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 5100, 76), 
))
    }

val Res.string.import_unsupported_in_region: StringResource get() = importUnsupportedInRegionRes

/**
 * The en size 93 against the default size 77 adds 16, for a gap of 128; the next offsets are 5383
 * and 5255.
 */
private val kickAccountDisabledRes by lazy {
        StringResource("string:kick_account_disabled", "kick_account_disabled", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 5289, 93), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 5177, 77), 
))
    }

val Res.string.kick_account_disabled: StringResource get() = kickAccountDisabledRes

/**
 * The en size 95 against the default size 79 adds another 16, for a gap of 144; the next offsets
 * are 5479 and 5335.
 */
private val kickForcedOfflineRes by lazy {
        StringResource("string:kick_forced_offline", "kick_forced_offline", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 5383, 95), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 5255, 79), 
))
    }

val Res.string.kick_forced_offline: StringResource get() = kickForcedOfflineRes

/**
 * The en size 92 against the default size 76 adds 16, for a gap of 160; the next offsets are 5572
 * and 5412.
 */
private val kickLoggedInElsewhereRes by lazy {
        StringResource("string:kick_logged_in_elsewhere", "kick_logged_in_elsewhere", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 5479, 92), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 5335, 76), 
))
    }

val Res.string.kick_logged_in_elsewhere: StringResource get() = kickLoggedInElsewhereRes

/**
 * The en size 93 against the default size 77 adds 16, for a gap of 176; the next offsets are 5666
 * and 5490.
 */
private val kickServiceDisabledRes by lazy {
        StringResource("string:kick_service_disabled", "kick_service_disabled", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 5572, 93), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 5412, 77), 
))
    }

val Res.string.kick_service_disabled: StringResource get() = kickServiceDisabledRes

/**
 * The en size 68 against the default size 64 makes the gap 180; the next offsets are 5735 and
 * 5555.
 */
private val kickServiceExpiredRes by lazy {
        StringResource("string:kick_service_expired", "kick_service_expired", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 5666, 68), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 5490, 64), 
))
    }

val Res.string.kick_service_expired: StringResource get() = kickServiceExpiredRes

/**
 * Size 28 in both files, the smallest size in this file; the next offsets are 5764 and 5584.
 */
private val loginButtonRes by lazy {
        StringResource("string:login_button", "login_button", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 5735, 28), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 5555, 28), 
))
    }

val Res.string.login_button: StringResource get() = loginButtonRes

/**
 * Last entry. en 5764 + 98 = 5862 and default 5584 + 102 = 5686, so the final gap is 176. No
 * declaration here points past those ends.
 */
private val loginErrorAccountFormatRes by lazy {
        StringResource("string:login_error_account_format", "login_error_account_format", setOf(
 ResourceItem(setOf(LanguageQualifier("en")), "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 5764, 98), 
 ResourceItem(setOf(), "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 5584, 102), 
))
    }

val Res.string.login_error_account_format: StringResource get() = loginErrorAccountFormatRes

/**
 * Fills the caller's map with the 100 resources declared above, each under the same plain key
 * passed as its StringResource's second argument. Reading each property forces its lazy
 * initializer, so after one call every resource object in this file exists. The annotation passes
 * the InternalResourceApi opt-in requirement on to callers.
 */
@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // Puts run in the same alphabetical order as the declarations. put replaces any value already
  // stored under a key, so a second call with the same map stores the same cached instances again.
  map.put("app_name", Res.string.app_name)
  map.put("cn_app_name", Res.string.cn_app_name)
  map.put("cn_app_tagline", Res.string.cn_app_tagline)
  map.put("cn_content_description_hide_password", Res.string.cn_content_description_hide_password)
  map.put("cn_content_description_logout", Res.string.cn_content_description_logout)
  map.put("cn_content_description_show_password", Res.string.cn_content_description_show_password)
  map.put("cn_content_description_vpn_shield", Res.string.cn_content_description_vpn_shield)
  map.put("cn_info_label_account", Res.string.cn_info_label_account)
  map.put("cn_info_label_protocol", Res.string.cn_info_label_protocol)
  map.put("cn_info_label_user_id", Res.string.cn_info_label_user_id)
  map.put("cn_info_label_user_location", Res.string.cn_info_label_user_location)
  map.put("cn_info_value_empty", Res.string.cn_info_value_empty)
  map.put("cn_info_value_no_server", Res.string.cn_info_value_no_server)
  map.put("cn_login_button", Res.string.cn_login_button)
  map.put("cn_login_password_label", Res.string.cn_login_password_label)
  map.put("cn_login_password_placeholder", Res.string.cn_login_password_placeholder)
  map.put("cn_login_username_label", Res.string.cn_login_username_label)
  map.put("cn_login_username_placeholder", Res.string.cn_login_username_placeholder)
  map.put("cn_security_badge", Res.string.cn_security_badge)
  map.put("cn_select_server", Res.string.cn_select_server)
  map.put("cn_settings_debug_toggle", Res.string.cn_settings_debug_toggle)
  map.put("cn_shield_hint_connected", Res.string.cn_shield_hint_connected)
  map.put("cn_shield_hint_connecting", Res.string.cn_shield_hint_connecting)
  map.put("cn_shield_hint_idle", Res.string.cn_shield_hint_idle)
  map.put("cn_status_caption_connected", Res.string.cn_status_caption_connected)
  map.put("cn_status_caption_connecting", Res.string.cn_status_caption_connecting)
  map.put("cn_status_caption_disconnected", Res.string.cn_status_caption_disconnected)
  map.put("cn_status_caption_error", Res.string.cn_status_caption_error)
  map.put("cn_status_connected", Res.string.cn_status_connected)
  map.put("cn_status_connecting", Res.string.cn_status_connecting)
  map.put("cn_status_disconnected", Res.string.cn_status_disconnected)
  map.put("cn_status_disconnecting", Res.string.cn_status_disconnecting)
  map.put("cn_status_error", Res.string.cn_status_error)
  map.put("cn_status_preparing", Res.string.cn_status_preparing)
  map.put("debug_clear_imported_button", Res.string.debug_clear_imported_button)
  // This is the first put whose resource has different en and default sizes; from here on the two
  // files' offsets no longer line up.
  map.put("debug_clear_imported_confirm", Res.string.debug_clear_imported_confirm)
  map.put("debug_enter_site_button", Res.string.debug_enter_site_button)
  map.put("debug_enter_site_merchant_missing", Res.string.debug_enter_site_merchant_missing)
  map.put("debug_enter_site_not_connected", Res.string.debug_enter_site_not_connected)
  map.put("debug_enter_site_resolve_failed", Res.string.debug_enter_site_resolve_failed)
  map.put("debug_import_profile_button", Res.string.debug_import_profile_button)
  map.put("debug_merchant_edit_account_label", Res.string.debug_merchant_edit_account_label)
  map.put("debug_merchant_edit_key_label", Res.string.debug_merchant_edit_key_label)
  map.put("debug_merchant_peek_account", Res.string.debug_merchant_peek_account)
  map.put("debug_merchant_peek_button", Res.string.debug_merchant_peek_button)
  map.put("debug_merchant_peek_close", Res.string.debug_merchant_peek_close)
  map.put("debug_merchant_peek_collected_at", Res.string.debug_merchant_peek_collected_at)
  map.put("debug_merchant_peek_dialog_title", Res.string.debug_merchant_peek_dialog_title)
  map.put("debug_merchant_peek_domains", Res.string.debug_merchant_peek_domains)
  map.put("debug_merchant_peek_ipv4", Res.string.debug_merchant_peek_ipv4)
  map.put("debug_merchant_peek_ipv6", Res.string.debug_merchant_peek_ipv6)
  map.put("debug_merchant_peek_ken_port", Res.string.debug_merchant_peek_ken_port)
  map.put("debug_merchant_peek_key_length", Res.string.debug_merchant_peek_key_length)
  map.put("debug_merchant_peek_main_port", Res.string.debug_merchant_peek_main_port)
  map.put("debug_merchant_peek_show_full_key", Res.string.debug_merchant_peek_show_full_key)
  map.put("debug_merchant_peek_whitelist_cache", Res.string.debug_merchant_peek_whitelist_cache)
  map.put("debug_panel_clear", Res.string.debug_panel_clear)
  map.put("debug_panel_collapse", Res.string.debug_panel_collapse)
  map.put("debug_panel_copied", Res.string.debug_panel_copied)
  map.put("debug_panel_copy", Res.string.debug_panel_copy)
  map.put("debug_panel_empty", Res.string.debug_panel_empty)
  map.put("debug_panel_expand", Res.string.debug_panel_expand)
  map.put("debug_panel_title_collapsed", Res.string.debug_panel_title_collapsed)
  map.put("debug_panel_title_expanded", Res.string.debug_panel_title_expanded)
  map.put("error_contact_support", Res.string.error_contact_support)
  map.put("force_update_button", Res.string.force_update_button)
  map.put("force_update_downloading", Res.string.force_update_downloading)
  map.put("force_update_failed", Res.string.force_update_failed)
  map.put("force_update_installing", Res.string.force_update_installing)
  map.put("force_update_message", Res.string.force_update_message)
  map.put("force_update_retry", Res.string.force_update_retry)
  map.put("force_update_title", Res.string.force_update_title)
  map.put("global_connection_connecting", Res.string.global_connection_connecting)
  map.put("global_connection_disconnected", Res.string.global_connection_disconnected)
  map.put("global_connection_off", Res.string.global_connection_off)
  map.put("global_connection_on", Res.string.global_connection_on)
  map.put("global_connection_signal_label", Res.string.global_connection_signal_label)
  map.put("global_connection_time_label", Res.string.global_connection_time_label)
  map.put("global_settings_symbol", Res.string.global_settings_symbol)
  map.put("global_shuffle_environment_symbol", Res.string.global_shuffle_environment_symbol)
  map.put("import_dialog_cancel", Res.string.import_dialog_cancel)
  map.put("import_dialog_display_name", Res.string.import_dialog_display_name)
  map.put("import_dialog_error_invalid", Res.string.import_dialog_error_invalid)
  map.put("import_dialog_placeholder_outline", Res.string.import_dialog_placeholder_outline)
  map.put("import_dialog_placeholder_wg", Res.string.import_dialog_placeholder_wg)
  map.put("import_dialog_placeholder_xray", Res.string.import_dialog_placeholder_xray)
  map.put("import_dialog_submit", Res.string.import_dialog_submit)
  map.put("import_dialog_tab_outline", Res.string.import_dialog_tab_outline)
  map.put("import_dialog_tab_wg", Res.string.import_dialog_tab_wg)
  map.put("import_dialog_tab_xray", Res.string.import_dialog_tab_xray)
  map.put("import_dialog_title", Res.string.import_dialog_title)
  map.put("import_profile_entry", Res.string.import_profile_entry)
  map.put("import_unsupported_in_region", Res.string.import_unsupported_in_region)
  map.put("kick_account_disabled", Res.string.kick_account_disabled)
  map.put("kick_forced_offline", Res.string.kick_forced_offline)
  map.put("kick_logged_in_elsewhere", Res.string.kick_logged_in_elsewhere)
  map.put("kick_service_disabled", Res.string.kick_service_disabled)
  map.put("kick_service_expired", Res.string.kick_service_expired)
  map.put("login_button", Res.string.login_button)
  // A key declared above but never put here cannot be found through this map; it stays reachable
  // only through its Res.string property.
  map.put("login_error_account_format", Res.string.login_error_account_format)
}
