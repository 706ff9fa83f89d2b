/*
 * Lazily splits input into index ranges, one for each piece between separators that getNextMatch
 * reports as (index, length), starting from startIndex. The iterator computes one item ahead.
 * nextState is -1 for unknown, 0 for finished and 1 for an item waiting in nextItem. Both hasNext
 * and next call calcNext when the state is unknown. As an example, take "a,b" with a comma
 * matcher: it yields 0..0, then 2..2, and then stops.
 */
package text.split

private class SplitSequence(
    private val input: CharSequence,
    private val startIndex: Int,
    private val limit: Int,
    private val getNextMatch: (CharSequence, Int) -> Pair<Int, Int>?,
) : Sequence<IntRange> {

    override fun iterator(): Iterator<IntRange> = SplitIterator()

    private inner class SplitIterator : Iterator<IntRange> {
        private var nextState: Int = -1

        private var nextItem: IntRange? = null
        // An out-of-range start is clamped, so a negative value begins at 0.
        private var currentStartIndex: Int = startIndex.coerceIn(0..input.length)
        private var nextSearchIndex: Int = currentStartIndex
        private var counter: Int = 0

        private fun calcNext() {
            // A negative search index means the final piece has already been produced.
            if (nextSearchIndex < 0) {
                nextState = 0
                nextItem = null
            } else {
                // A limit of zero or less means no limit. The pre-increment makes the limit-th
                // piece the whole remainder: with limit 2, "a,b,c" gives 0..0 and then 2..4.
                if ((limit <= 0 || ++counter < limit) && nextSearchIndex <= input.length) {
                    val match = getNextMatch(input, nextSearchIndex)
                    if (match == null) {
                        // No further separator, so the rest of the input is the last piece; it is
                        // empty (length..lastIndex) when the input ends with a separator.
                        nextItem = currentStartIndex..input.lastIndex
                        nextSearchIndex = -1
                    } else {
                        val (index, length) = match
                        nextItem = currentStartIndex until index
                        currentStartIndex = index + length
                        // An empty match must advance by one to avoid matching the same spot again
                        nextSearchIndex = currentStartIndex + if (length == 0) 1 else 0
                    }
                } else {
                    nextItem = currentStartIndex..input.lastIndex
                    nextSearchIndex = -1
                }
                nextState = 1
            }
        }

        override fun next(): IntRange {
            if (nextState == -1)
                calcNext()

            if (nextState == 0)
                throw kotlin.NoSuchElementException()
            // The cast holds because state 1 is only set together with a non-null item.
            val result = nextItem as IntRange

            // Clearing the state forces the next call to compute a fresh item.
            nextItem = null
            nextState = -1

            return result
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                calcNext()

            return nextState == 1
        }
    }
}
