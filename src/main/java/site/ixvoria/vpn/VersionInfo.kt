/*
 * Holds app-update metadata with all fields nullable, and picks the release notes that match the
 * device's default language.
 */
package site.ixvoria.vpn

import java.util.Locale

data class VersionInfo(
    val version_code: Int?,
    val version_name: String?,
    val apk_url: String?,
    val apk_sha256: String?,
    val mandatory: Boolean?,
    val notes: String?,
    val notes_en: String? = null,
    val notes_zh: String? = null,
    val notes_fa: String? = null
) {
    fun localizedNotes(): String? {
        val langTag = Locale.getDefault().language
        val localized = when (langTag) {
            "zh" -> notes_zh
            "fa" -> notes_fa
            "en" -> notes_en
            else -> null
        }
        // A blank or missing translation, or a language outside zh, fa and en, falls back to the
        // generic notes.
        return localized?.takeIf { it.isNotBlank() } ?: notes
    }
}
