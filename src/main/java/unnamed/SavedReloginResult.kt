package unnamed

/** Credentials kept for «Запомнить меня». */
data class SavedReloginResult(val email: String, val password: String)
