/*
 * Declares the localized text entries of a Compose Multiplatform resource set as lazily built
 * StringResource values and exposes them to the rest of the program. Each entry in String1 pairs a
 * name with two ResourceItem locations inside strings.commonMain.cvr files: one tagged with
 * LanguageQualifier("en") and one untagged default. Extension properties on Res.string forward to
 * those entries, so callers read text handles without touching the internal object.
 * _collectCommonMainString1Resources copies every entry into a caller-supplied map keyed by name,
 * giving a by-string lookup for code that only holds the key.
 */
package seldaren.vpnshared.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.LanguageQualifier
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * The StringResource and ResourceItem constructors used throughout this object belong to the
 * InternalResourceApi surface of the Compose resources library, so this opt-in is what lets the
 * compiler accept them; without it each constructor call is flagged.
 */
@OptIn(InternalResourceApi::class)
internal object String1 {
  /**
   * Equals the directory prefix that starts every resource path string written out in this object.
   */
  private const val MD: String = "composeResources/seldaren.vpnshared.generated.resources/"
  /**
   * Every property here uses by lazy, so its StringResource and ResourceItem set are built on the
   * first read and the same instance is returned afterwards. Kotlin's default lazy mode
   * synchronizes that first build, so two threads reading at once still share one instance.
   * Entries that are never read are never allocated.
   */
  public val login_error_empty: StringResource by 
      lazy {
        // The first argument is the id, with a string: prefix, and the second is the plain key
        // that _collectCommonMainString1Resources uses as its map key. At lookup the library
        // prefers the item whose qualifiers match the current environment, here English, and falls
        // back to the item with the empty qualifier set for any other language. The two trailing
        // numbers of each item are the offset and size of the text inside its .cvr file: 5863 and
        // 73 for English, 5687 and 61 for the default.
        StringResource("string:login_error_empty", "login_error_empty",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 5863,
                73), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 5687,
                61)))
      }

  public val login_error_invalid_credentials: StringResource by 
      lazy {
        // Offsets run in key order with one position between neighbours: the previous English
        // entry ends at 5863 + 73 = 5936 and this one starts at 5937, while on the default side
        // 5687 + 61 = 5748 is followed by 5749. Changing the size of any entry shifts every later
        // offset in that same file, so these numbers must change together with the .cvr contents.
        StringResource("string:login_error_invalid_credentials",
            "login_error_invalid_credentials",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 5937,
                79), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 5749,
                67)))
      }

  public val login_error_merchant_disabled: StringResource by 
      lazy {
        // English and default sizes differ here (77 against 61), so each file has its own layout
        // and an offset taken from one file is meaningless in the other.
        StringResource("string:login_error_merchant_disabled",
            "login_error_merchant_disabled",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6017,
                77), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 5817,
                61)))
      }

  public val login_error_network: StringResource by 
      lazy {
        StringResource("string:login_error_network", "login_error_network",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6095,
                59), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 5879,
                51)))
      }

  public val login_error_rate_limited: StringResource by 
      lazy {
        StringResource("string:login_error_rate_limited",
            "login_error_rate_limited",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6155,
                64), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 5931,
                52)))
      }

  public val login_error_unknown: StringResource by 
      lazy {
        StringResource("string:login_error_unknown", "login_error_unknown",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6220,
                47), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 5984,
                43)))
      }

  public val login_title: StringResource by 
      lazy {
        // Both items have size 39, yet their offsets still differ (6268 against 6028) because the
        // earlier entries already differ in size between the two files.
        StringResource("string:login_title", "login_title", setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6268,
                39), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6028,
                39)))
      }

  public val logout_button: StringResource by 
      lazy {
        StringResource("string:logout_button", "logout_button", setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6308,
                29), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6068,
                29)))
      }

  public val maintenance_exit: StringResource by 
      lazy {
        // The default item is larger than the English one here (40 against 36), so neither file
        // consistently holds the longer text and sizes must be read per entry.
        StringResource("string:maintenance_exit", "maintenance_exit", setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6338,
                36), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6098,
                40)))
      }

  public val maintenance_message: StringResource by 
      lazy {
        // One of the larger entries, at 103 in English against 79 by default; the next English
        // entry starts at 6375 + 103 + 1 = 6479, keeping the one-position spacing.
        StringResource("string:maintenance_message", "maintenance_message",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6375,
                103), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6139,
                79)))
      }

  public val maintenance_title: StringResource by 
      lazy {
        StringResource("string:maintenance_title", "maintenance_title", setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6479,
                49), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6219,
                45)))
      }

  /**
   * Properties are declared in alphabetical key order, and offsets in both files rise in that same
   * order, so a key added in alphabetical position sits between the offsets of its neighbours and
   * pushes every later entry forward.
   */
  public val merchant_missing_redirect: StringResource by 
      lazy {
        StringResource("string:merchant_missing_redirect", "merchant_missing_redirect",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6529,
                93), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6265,
                93)))
      }

  public val password_label: StringResource by 
      lazy {
        StringResource("string:password_label", "password_label", setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6623,
                34), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6359,
                30)))
      }

  public val remember_credentials: StringResource by 
      lazy {
        StringResource("string:remember_credentials", "remember_credentials",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6658,
                68), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6390,
                52)))
      }

  public val select_server: StringResource by 
      lazy {
        StringResource("string:select_server", "select_server", setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6727,
                41), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6443,
                41)))
      }

  public val server_dropdown_arrow: StringResource by 
      lazy {
        // Equal sizes of 33 in both files leave the gap between the two offsets unchanged, 6769 -
        // 6485 = 284, exactly as in the entry before.
        StringResource("string:server_dropdown_arrow", "server_dropdown_arrow",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6769,
                33), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6485,
                33)))
      }

  public val server_dropdown_placeholder: StringResource by 
      lazy {
        StringResource("string:server_dropdown_placeholder", "server_dropdown_placeholder",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6803,
                55), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6519,
                55)))
      }

  public val session_invalid_redirect: StringResource by 
      lazy {
        StringResource("string:session_invalid_redirect", "session_invalid_redirect",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6859,
                84), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6575,
                84)))
      }

  public val settings_account_label: StringResource by 
      lazy {
        // The English item carries only a language qualifier and no region, so it can match
        // English with any region, while every other language falls back to the untagged item.
        StringResource("string:settings_account_label", "settings_account_label",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6944,
                42), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6660,
                46)))
      }

  public val settings_app_version: StringResource by 
      lazy {
        StringResource("string:settings_app_version", "settings_app_version",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 6987,
                44), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6707,
                44)))
      }

  public val settings_dialog_account_empty: StringResource by 
      lazy {
        StringResource("string:settings_dialog_account_empty", "settings_dialog_account_empty",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7032,
                41), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6752,
                41)))
      }

  public val settings_logout: StringResource by 
      lazy {
        StringResource("string:settings_logout", "settings_logout", setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7074,
                35), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6794,
                31)))
      }

  public val site_webview_proxy_unsupported: StringResource by 
      lazy {
        // The largest entry in this object, 214 in English and 230 by default; the following entry
        // in each file starts exactly one position after its end, at 7110 + 214 + 1 = 7325 and
        // 6826 + 230 + 1 = 7057.
        StringResource("string:site_webview_proxy_unsupported",
            "site_webview_proxy_unsupported",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7110,
                214), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 6826,
                230)))
      }

  public val status_caption_connected: StringResource by 
      lazy {
        StringResource("string:status_caption_connected", "status_caption_connected",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7325,
                44), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7057,
                44)))
      }

  public val status_caption_connecting: StringResource by 
      lazy {
        StringResource("string:status_caption_connecting", "status_caption_connecting",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7370,
                49), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7102,
                49)))
      }

  public val status_caption_disconnected: StringResource by 
      lazy {
        StringResource("string:status_caption_disconnected", "status_caption_disconnected",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7420,
                51), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7152,
                51)))
      }

  public val status_caption_disconnecting: StringResource by 
      lazy {
        StringResource("string:status_caption_disconnecting",
            "status_caption_disconnecting",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7472,
                56), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7204,
                56)))
      }

  public val status_caption_error: StringResource by 
      lazy {
        StringResource("string:status_caption_error", "status_caption_error",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7529,
                36), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7261,
                36)))
      }

  public val status_caption_preparing: StringResource by 
      lazy {
        StringResource("string:status_caption_preparing", "status_caption_preparing",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7566,
                44), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7298,
                44)))
      }

  public val status_headline_connecting: StringResource by 
      lazy {
        // English runs four longer here (54 against 50), widening the distance between the English
        // and default offsets for every entry that follows.
        StringResource("string:status_headline_connecting", "status_headline_connecting",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7611,
                54), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7343,
                50)))
      }

  public val status_headline_disconnecting: StringResource by 
      lazy {
        StringResource("string:status_headline_disconnecting",
            "status_headline_disconnecting",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7666,
                61), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7394,
                57)))
      }

  public val status_headline_error: StringResource by 
      lazy {
        StringResource("string:status_headline_error", "status_headline_error",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7728,
                53), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7452,
                53)))
      }

  public val status_headline_preparing: StringResource by 
      lazy {
        StringResource("string:status_headline_preparing", "status_headline_preparing",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7782,
                65), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7506,
                61)))
      }

  public val status_headline_protected: StringResource by 
      lazy {
        StringResource("string:status_headline_protected", "status_headline_protected",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7848,
                69), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7568,
                69)))
      }

  public val status_headline_unprotected: StringResource by 
      lazy {
        // English is 12 longer than the default here (75 against 63), so the next English offset,
        // 7994, lies 292 beyond the next default offset, 7702, instead of the 280 separating this
        // entry's own offsets.
        StringResource("string:status_headline_unprotected", "status_headline_unprotected",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7918,
                75), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7638,
                63)))
      }

  public val username_label: StringResource by 
      lazy {
        StringResource("string:username_label", "username_label", setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 7994,
                34), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7702,
                34)))
      }

  public val vpn_connect: StringResource by 
      lazy {
        StringResource("string:vpn_connect", "vpn_connect", setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 8029,
                35), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7737,
                35)))
      }

  public val vpn_disconnect: StringResource by 
      lazy {
        StringResource("string:vpn_disconnect", "vpn_disconnect", setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 8065,
                38), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7773,
                38)))
      }

  public val vpn_status_error: StringResource by 
      lazy {
        StringResource("string:vpn_status_error", "vpn_status_error", setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 8104,
                48), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7812,
                40)))
      }

  public val vpn_status_preparing: StringResource by 
      lazy {
        StringResource("string:vpn_status_preparing", "vpn_status_preparing",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 8153,
                60), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7853,
                60)))
      }

  public val whitelist_empty_warning: StringResource by 
      lazy {
        // The highest offsets in this object: the English text ends at 8214 + 103 = 8317 and the
        // default at 7914 + 99 = 8013.
        StringResource("string:whitelist_empty_warning", "whitelist_empty_warning",
            setOf(ResourceItem(setOf(LanguageQualifier("en")),
                "composeResources/seldaren.vpnshared.generated.resources/values-en/strings.commonMain.cvr", 8214,
                103), ResourceItem(emptySet(),
                "composeResources/seldaren.vpnshared.generated.resources/values/strings.commonMain.cvr", 7914,
                99)))
      }
}

/**
 * Each Res.string extension has only a getter that returns the matching String1 entry, so the
 * first read triggers that entry's lazy build and later reads return the same instance. String1 is
 * internal, and these public properties are how code outside it reaches the entries.
 */
public val Res.string.login_error_empty: StringResource
  get() = String1.login_error_empty

public val Res.string.login_error_invalid_credentials: StringResource
  get() = String1.login_error_invalid_credentials

public val Res.string.login_error_merchant_disabled: StringResource
  get() = String1.login_error_merchant_disabled

public val Res.string.login_error_network: StringResource
  get() = String1.login_error_network

public val Res.string.login_error_rate_limited: StringResource
  get() = String1.login_error_rate_limited

public val Res.string.login_error_unknown: StringResource
  get() = String1.login_error_unknown

public val Res.string.login_title: StringResource
  get() = String1.login_title

public val Res.string.logout_button: StringResource
  get() = String1.logout_button

public val Res.string.maintenance_exit: StringResource
  get() = String1.maintenance_exit

public val Res.string.maintenance_message: StringResource
  get() = String1.maintenance_message

public val Res.string.maintenance_title: StringResource
  get() = String1.maintenance_title

public val Res.string.merchant_missing_redirect: StringResource
  get() = String1.merchant_missing_redirect

public val Res.string.password_label: StringResource
  get() = String1.password_label

public val Res.string.remember_credentials: StringResource
  get() = String1.remember_credentials

public val Res.string.select_server: StringResource
  get() = String1.select_server

public val Res.string.server_dropdown_arrow: StringResource
  get() = String1.server_dropdown_arrow

public val Res.string.server_dropdown_placeholder: StringResource
  get() = String1.server_dropdown_placeholder

public val Res.string.session_invalid_redirect: StringResource
  get() = String1.session_invalid_redirect

public val Res.string.settings_account_label: StringResource
  get() = String1.settings_account_label

public val Res.string.settings_app_version: StringResource
  get() = String1.settings_app_version

public val Res.string.settings_dialog_account_empty: StringResource
  get() = String1.settings_dialog_account_empty

public val Res.string.settings_logout: StringResource
  get() = String1.settings_logout

public val Res.string.site_webview_proxy_unsupported: StringResource
  get() = String1.site_webview_proxy_unsupported

public val Res.string.status_caption_connected: StringResource
  get() = String1.status_caption_connected

public val Res.string.status_caption_connecting: StringResource
  get() = String1.status_caption_connecting

public val Res.string.status_caption_disconnected: StringResource
  get() = String1.status_caption_disconnected

public val Res.string.status_caption_disconnecting: StringResource
  get() = String1.status_caption_disconnecting

public val Res.string.status_caption_error: StringResource
  get() = String1.status_caption_error

public val Res.string.status_caption_preparing: StringResource
  get() = String1.status_caption_preparing

public val Res.string.status_headline_connecting: StringResource
  get() = String1.status_headline_connecting

public val Res.string.status_headline_disconnecting: StringResource
  get() = String1.status_headline_disconnecting

public val Res.string.status_headline_error: StringResource
  get() = String1.status_headline_error

public val Res.string.status_headline_preparing: StringResource
  get() = String1.status_headline_preparing

public val Res.string.status_headline_protected: StringResource
  get() = String1.status_headline_protected

public val Res.string.status_headline_unprotected: StringResource
  get() = String1.status_headline_unprotected

public val Res.string.username_label: StringResource
  get() = String1.username_label

public val Res.string.vpn_connect: StringResource
  get() = String1.vpn_connect

public val Res.string.vpn_disconnect: StringResource
  get() = String1.vpn_disconnect

public val Res.string.vpn_status_error: StringResource
  get() = String1.vpn_status_error

public val Res.string.vpn_status_preparing: StringResource
  get() = String1.vpn_status_preparing

public val Res.string.whitelist_empty_warning: StringResource
  get() = String1.whitelist_empty_warning

/**
 * Because this marker annotates the function, any caller must itself opt in to InternalResourceApi
 * before calling it.
 */
@InternalResourceApi
internal fun _collectCommonMainString1Resources(map: MutableMap<String, StringResource>) {
  // Each map key must be the same text as the second StringResource argument of its entry, without
  // the string: prefix of the id; a key spelled differently here would make a lookup by the
  // resource's own key miss it.
  map.put("login_error_empty", Res.string.login_error_empty)
  map.put("login_error_invalid_credentials", Res.string.login_error_invalid_credentials)
  map.put("login_error_merchant_disabled", Res.string.login_error_merchant_disabled)
  map.put("login_error_network", Res.string.login_error_network)
  map.put("login_error_rate_limited", Res.string.login_error_rate_limited)
  map.put("login_error_unknown", Res.string.login_error_unknown)
  map.put("login_title", Res.string.login_title)
  map.put("logout_button", Res.string.logout_button)
  map.put("maintenance_exit", Res.string.maintenance_exit)
  map.put("maintenance_message", Res.string.maintenance_message)
  map.put("maintenance_title", Res.string.maintenance_title)
  map.put("merchant_missing_redirect", Res.string.merchant_missing_redirect)
  map.put("password_label", Res.string.password_label)
  map.put("remember_credentials", Res.string.remember_credentials)
  map.put("select_server", Res.string.select_server)
  map.put("server_dropdown_arrow", Res.string.server_dropdown_arrow)
  map.put("server_dropdown_placeholder", Res.string.server_dropdown_placeholder)
  map.put("session_invalid_redirect", Res.string.session_invalid_redirect)
  map.put("settings_account_label", Res.string.settings_account_label)
  map.put("settings_app_version", Res.string.settings_app_version)
  map.put("settings_dialog_account_empty", Res.string.settings_dialog_account_empty)
  map.put("settings_logout", Res.string.settings_logout)
  // Puts happen in alphabetical key order, so a map that keeps insertion order, such as one from
  // mutableMapOf, will iterate in that same order.
  map.put("site_webview_proxy_unsupported", Res.string.site_webview_proxy_unsupported)
  map.put("status_caption_connected", Res.string.status_caption_connected)
  map.put("status_caption_connecting", Res.string.status_caption_connecting)
  map.put("status_caption_disconnected", Res.string.status_caption_disconnected)
  map.put("status_caption_disconnecting", Res.string.status_caption_disconnecting)
  map.put("status_caption_error", Res.string.status_caption_error)
  map.put("status_caption_preparing", Res.string.status_caption_preparing)
  map.put("status_headline_connecting", Res.string.status_headline_connecting)
  map.put("status_headline_disconnecting", Res.string.status_headline_disconnecting)
  map.put("status_headline_error", Res.string.status_headline_error)
  map.put("status_headline_preparing", Res.string.status_headline_preparing)
  map.put("status_headline_protected", Res.string.status_headline_protected)
  map.put("status_headline_unprotected", Res.string.status_headline_unprotected)
  map.put("username_label", Res.string.username_label)
  map.put("vpn_connect", Res.string.vpn_connect)
  map.put("vpn_disconnect", Res.string.vpn_disconnect)
  map.put("vpn_status_error", Res.string.vpn_status_error)
  map.put("vpn_status_preparing", Res.string.vpn_status_preparing)
  // Last of the 41 puts; the map keeps whatever other keys the caller put in before, since nothing
  // here removes entries.
  map.put("whitelist_empty_warning", Res.string.whitelist_empty_warning)
}
