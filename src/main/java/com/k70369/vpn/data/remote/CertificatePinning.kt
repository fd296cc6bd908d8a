package com.k70369.vpn.data.remote

/**
 * SPKI pins ("sha256/<base64>") for the API host in [apiCertificatePinner]. No pins are set, so
 * that host gets ordinary certificate validation.
 */
object CertificatePinning {
    val API_SPKI_PINS: List<String> = emptyList()
}
