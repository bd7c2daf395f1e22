/*
 * Holds the login screen's loading, error and success flags as one immutable value.
 */
package site.ixvoria.vpn

data class LoginUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
)
