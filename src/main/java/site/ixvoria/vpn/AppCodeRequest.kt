package site.ixvoria.vpn

/* --- DTO --- */

data class AppCodeRequest(
    val code: String,
)
