package b.g

/**
 * getNextMatch returns the index and length of the next delimiter at or after the given position,
 * or null when none remains.
 */
private class prn(
        private val input: CharSequence,
        private val startIndex: Int,
        private val limit: Int,
        private val getNextMatch: (CharSequence, Int)->Pair<Int, Int>?)
    : Sequence<IntRange> {

    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
        private var nextItem: IntRange? = null
        private var nextSearchIndex: Int = startIndex.coerceIn(0, input.length)

        private var lastColonIndex: Int = nextSearchIndex

        private var counter = 0
        // 1  -- got a nextItem and ready to return it
        // -1 -- nextItem is null, ready to look for the next one
        // 0  -- nothing was found
        private var que = -1

        override fun next(): IntRange {
            if (que == -1)
                calculateNext()

            if (que == 0)
                throw NoSuchElementException()

            val answer = nextItem as IntRange
            nextItem = null
            que = -1
            return answer
        }

        override fun hasNext(): Boolean {
            if (que == -1)
                calculateNext()

            return que == 1
        }

        private fun calculateNext() {
            // A negative search index marks that the final range was already produced, so the
            // sequence ends.
            if (nextSearchIndex < 0) {
                que = 0
                nextItem = null
            } else {

                // The limit-th range takes the whole remainder; with limit 2, "a:b:c" split on ":"
                // gives 0..0 and 2..4.
                if (limit > 0 && ++counter >= limit) {
                    // Just run to the end of the sequence.
                    nextItem = IntRange(lastColonIndex, input.lastIndex)
                    nextSearchIndex = -1
                    que = 1
                    return
                }

                // After an empty match at the end, the search index can pass the input length.
                if (nextSearchIndex > input.length) {
                    // Just run to the end of the sequence.
                    nextItem = IntRange(lastColonIndex, input.lastIndex)
                    nextSearchIndex = -1
                } else {
                    //run getNextMatch on an input sequence
                    val match = getNextMatch(input, nextSearchIndex)

                    if (match == null) {
                        nextItem = IntRange(lastColonIndex, input.lastIndex)
                        nextSearchIndex = -1
                    } else {
                        val (index, length) = match
                        nextItem = lastColonIndex until index
                        lastColonIndex = index + length

                        nextSearchIndex = lastColonIndex + (if (length == 0) 1 else 0)
                        //Empty match, step one past it so the search advances
                    }
                }
                que = 1

            }

        }

    }
}
