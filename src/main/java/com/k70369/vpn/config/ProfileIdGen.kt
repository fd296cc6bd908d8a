package com.k70369.vpn.config

import com.k70369.vpn.util.Md5

/**
 * Stable opaque profile id derived from the trimmed imported string.
 * NOT a credential.
 */
fun importedProfileId(prefix: String, raw: String): String =
    "$prefix-${Md5.hash(raw.trim()).take(16)}"
