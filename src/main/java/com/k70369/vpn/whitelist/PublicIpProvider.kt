/*
 * A single suspending public-IP lookup, implemented by PublicIpProbe.
 */
package com.k70369.vpn.whitelist

interface PublicIpProvider {
  suspend fun probe(): PublicIpProbe.ProbeResult
}
