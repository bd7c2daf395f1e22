/*
 * Converts strings to and from UTF-8 Base64 without line breaks. decode passes null through and
 * throws IllegalArgumentException on malformed input.
 */
package unnamed

import android.util.Base64

/** Plain reversible encoding of stored values. */
object TokenCodec {
    fun encode(value: String): String =
        Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    fun decode(value: String?): String? =
        value?.let { Base64.decode(it, Base64.NO_WRAP).toString(Charsets.UTF_8) }
}
