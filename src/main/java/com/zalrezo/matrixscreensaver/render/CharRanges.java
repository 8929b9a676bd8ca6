/*
 * Picks random characters evenly from the union of several inclusive code ranges, with each range
 * weighted by its size.
 */
package com.zalrezo.matrixscreensaver.render;

public class CharRanges {

    public static class RangeSet {

        public RangeSet(CharRange ... _ranges) {
            ranges = _ranges;

            int totalSize = 0;
            for (CharRange range : ranges) {
                totalSize += range.size();
            }

            this.totalSize = totalSize;
        }

        public char pickRandomChar() {
            // get an int in range [0, totalSize)
            int randomIndex = RandomUtil.nextIndex(totalSize);

            // Subtracts each range's size until the index falls inside one. Example: 48..57 (10)
            // and 65..70 (6), total 16; index 12 skips the first, leaves 2, and returns 67.
            for (CharRange range : ranges) {
                if (randomIndex < range.size()) {
                    return range.charAt(randomIndex);
                } else {
                    randomIndex -= range.size();
                }
            }

            // Reached when no range holds the index, as when the ranges are all empty.
            return 'X';
        }

        CharRange[] ranges;
        int totalSize;

        public static class CharRange {
            // both bounds are inclusive
            public CharRange(int start, int end) {
                // Makes end exclusive so count is end - start + 1; 48..57 gives 10.
                end++;
                this.start = (char) start;
                this.end =  (char) end;
                this.count = end - start;
            }

            public char charAt(int index) {
                return (char)(start + index);
            }

            public int size() {
                return count;
            }

            char start, end;
            int count;
        }
    }


}
