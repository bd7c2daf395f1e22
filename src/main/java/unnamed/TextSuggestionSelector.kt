/*
 * Asks a TextClassifier to suggest a selection in textSource. The request is built from two
 * positions derived from anchor and from the request source's default locales. The suggested start
 * and end are packed into one range, which is returned. On S and later, a result that carries a
 * classification is stored in the request source's g holder between lock calls. Otherwise b71.a
 * handles the range.
 */
package unnamed

import android.os.Build
import android.view.textclassifier.TextClassifier

class TextSuggestionSelector(
    private val anchor: Long,
    private val requestSource: b71,
    private val textSource: CharSequence
) {
    suspend fun select(classifier: TextClassifier): fx1 {
        e1.A()
        val builder = e1.m(textSource, fx1.f(anchor), fx1.e(anchor)).setDefaultLocales(requestSource.b())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            c4.t(builder)
        }
        val selectionResult = classifier.suggestSelection(builder.build())
        val packRange = ls0.c(selectionResult.selectionStartIndex, selectionResult.selectionEndIndex)
        
        // textClassification on a selection result exists only from API 31 (S), hence the version
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || selectionResult.textClassification == null) {
            b71.a(requestSource, textSource, packRange, classifier)
        } else {
            val lock = requestSource.e
            lock.e()
            try {
                val selection = bu1(textSource, packRange, selectionResult.textClassification!!)
                (requestSource.g as ip1).setValue(selection)
            } finally {
                // This call sits in finally, so it pairs with the e call even if building or
                // storing the selection throws.
                lock.h(null)
            }
        }
        return fx1(packRange)
    }
}
