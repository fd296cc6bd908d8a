package com.k70369.vpn.whitelist

/**
 * Returned by get for hosts never recorded or already evicted.
 */
const val DNS_UNKNOWN = "unknown" // default

const val DNS_DOMAIN_HTTP = "domain_http"

const val DNS_LITERAL = "literal"

const val DNS_FAILED = "failed"
