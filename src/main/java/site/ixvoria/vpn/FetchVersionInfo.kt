/*
 * Asks ApiClient for version info from one fixed absolute URL.
 */
package site.ixvoria.vpn

suspend fun fetchVersionInfo(): VersionInfo =
    ApiClient.api.checkVersion("https://vpn-updates.example/downloads/version.json")
