/*
 * Caches one measured leading or trailing height per offset and edge variant, and returns the
 * stored value when the same key is asked for again. The second constructor instead wraps a
 * suspend function, and each sample it returns is added into totalHeight.
 */
package unnamed

class LineHeightCache {
    val layout: Any
    /**
     * Holds the last cached key (offset * 4 + variant), not a line number. With the first
     * constructor, -1 means empty, because a non-negative offset never gives a negative key.
     */
    var cachedLine: Int = -1
    var totalHeight: Float = 0f

    constructor(layout: TextLayoutHelper) {
        this.layout = layout
    }

    constructor(line: Int, layout: suspend (Float) -> Any?) {
        this.layout = layout
        cachedLine = line
    }

    fun measureLineHeight(offset: Int, upstream: Boolean, cache: Boolean, leading: Boolean): Float {
        val helper = layout as TextLayoutHelper
        val atLineEdge: Boolean
        // Edge detection only runs for upstream lookups, so a downstream offset always takes the
        // non-edge variant.
        if (upstream) {
            val line = Repository.findLine(helper.textLayout, offset, upstream)
            val lineStart = helper.textLayout.getLineStart(line)
            val lineEnd = helper.lineEnd(line)
            atLineEdge = offset == lineStart || offset == lineEnd
        } else {
            atLineEdge = false
        }
        // Every offset owns four cache slots, picked by the two flags
        val variant = if (leading) {
            if (atLineEdge) 0 else 1
        } else {
            if (atLineEdge) 2 else 3
        }
        // For example offset 5 with leading set, not at an edge: 5 * 4 + 1 = 21.
        val key = (offset * 4) + variant
        if (cachedLine == key) {
            return totalHeight
        }
        val lineHeight = if (leading) {
            helper.measureLeading(offset, upstream)
        } else {
            helper.measureTrailing(offset, upstream)
        }
        // With cache false the height is still measured, but the stored key and value stay as they
        // were.
        if (cache) {
            cachedLine = key
            totalHeight = lineHeight
        }
        return lineHeight
    }

    suspend fun addHeightSample(f: Float) {
        // Only works for instances built with the lambda constructor, because layout is cast to
        // that function type here.
        totalHeight += ((layout as suspend (Float) -> Any?)(f) as Number).toFloat()
    }
}
