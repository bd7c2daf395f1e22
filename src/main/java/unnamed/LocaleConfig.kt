/*
 * Fixed language codes in one list, with Russian first.
 */
package unnamed

/** App languages: Russian, and those that VersionInfo carries notes for. */
object LocaleConfig {
    @JvmField
    val SUPPORTED_LANGUAGES: List<String> = listOf("ru", "en", "zh", "fa")
}
