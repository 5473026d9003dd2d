/*
 * Works out how bidirectional text starts and ends, then wraps it with Unicode marks for a
 * left-to-right or right-to-left context. getEntryDirection scans forward for the first strong
 * character outside any explicit embedding, and getExitDirection scans backward for the last one.
 * Both return -1 for left-to-right, 1 for right-to-left and 0 when undecided, and both fall back
 * to the enclosing embedding's direction. unicodeWrap combines these with a heuristic estimate of
 * the whole text to pick the leading mark, an optional embedding and the trailing mark.
 */
package text;

import android.text.SpannableStringBuilder;

import bidi.DirectionHeuristic;

public final class BidiFormatter {
    /**
     * These are the Unicode left-to-right and right-to-left marks.
     */
    public static final String LRM = Character.toString('\u200e');
    public static final String RLM = Character.toString('\u200f');
    public static final BidiFormatter LTR = new BidiFormatter(false);
    public static final BidiFormatter RTL = new BidiFormatter(true);
    public final boolean mIsRtlContext;

    public BidiFormatter(boolean isRtlContext) {
        this.mIsRtlContext = isRtlContext;
    }

    // Directionality values: 0 = L, 1 = R, 2 = AL, 9 = BN, 14/15 = LRE/LRO, 16/17 = RLE/RLO, 18 = PDF
    public static int getEntryDirection(CharSequence charSequence) {
        DirectionalityEstimator estimator = new DirectionalityEstimator(charSequence);
        estimator.charIndex = 0;
        // This stays 0 while only level-0 neutrals are seen. Any character inside an embedding
        // that is neither BN nor an embedding code records the level and ends the scan.
        int firstNonEmptyLevel = 0;
        // This holds the direction of the last opening code, -1 for LRE or LRO and 1 for RLE or
        // RLO, and PDF resets it to 0.
        int levelDirection = 0;
        int level = 0;
        while (true) {
            int index = estimator.charIndex;
            if (index >= estimator.length || firstNonEmptyLevel != 0) {
                break;
            }
            CharSequence text = estimator.text;
            byte directionality;
            // Step forward over one code point; chars below U+0700 come from the cache
            if (Character.isHighSurrogate(estimator.lastChar = text.charAt(index))) {
                int codePoint = Character.codePointAt(text, estimator.charIndex);
                estimator.charIndex += Character.charCount(codePoint);
                directionality = Character.getDirectionality(codePoint);
            } else {
                estimator.charIndex++;
                char lastChar = estimator.lastChar;
                if (lastChar < '\u0700') {
                    directionality = DirectionalityEstimator.DIR_TYPE_CACHE[lastChar];
                } else {
                    directionality = Character.getDirectionality(lastChar);
                }
            }
            // A strong character at level 0 decides at once: L gives -1, and R or AL gives 1.
            if (directionality != 0) {
                if (directionality != 1 && directionality != 2) {
                    if (directionality == 9) {
                        continue;
                    }
                    switch (directionality) {
                        case 14:
                        case 15:
                            level++;
                            levelDirection = -1;
                            continue;
                        case 16:
                        case 17:
                            level++;
                            levelDirection = 1;
                            continue;
                        case 18:
                            level--;
                            levelDirection = 0;
                            continue;
                        default:
                            break;
                    }
                } else if (level == 0) {
                    return 1;
                }
            } else if (level == 0) {
                return -1;
            }
            // Take RLE followed by a non-BN character x: RLE sets level 1 and levelDirection 1, x
            // records level 1, and the method returns 1.
            firstNonEmptyLevel = level;
        }
        if (firstNonEmptyLevel != 0) {
            // The last embedding code seen was an opener, so its direction is the answer.
            if (levelDirection != 0) {
                return levelDirection;
            }
            // Walk back to the embedding that opened the first non-empty level
            while (estimator.charIndex > 0) {
                // Walking back, PDF raises the level and each opener lowers it; the opener whose
                // level equals firstNonEmptyLevel gives the direction.
                switch (estimator.dirTypeBackward()) {
                    case 14:
                    case 15:
                        if (firstNonEmptyLevel == level) {
                            return -1;
                        }
                        break;
                    case 16:
                    case 17:
                        if (firstNonEmptyLevel == level) {
                            return 1;
                        }
                        break;
                    case 18:
                        level++;
                        continue;
                    default:
                        continue;
                }
                level--;
            }
        }
        // Empty text, or text with only neutrals outside embeddings, ends here as 0.
        return 0;
    }

    /**
     * Scans backward from the end. A strong character at level 0 decides directly; otherwise the
     * opener of the embedding holding the last non-BN character decides. Take a, RLE, x, PDF read
     * backward: PDF sets level 1, x restarts with lastNonEmptyLevel 1, and RLE at level 1 returns
     * 1.
     */
    public static int getExitDirection(CharSequence charSequence) {
        DirectionalityEstimator estimator = new DirectionalityEstimator(charSequence);
        estimator.charIndex = estimator.length;
        int level = 0;
        // Jumping back here records the current level as lastNonEmptyLevel; these jumps happen
        // only while it is still 0.
        restart:
        while (true) {
            int lastNonEmptyLevel = level;
            while (estimator.charIndex > 0) {
                byte directionality = estimator.dirTypeBackward();
                if (directionality != 0) {
                    if (directionality != 1 && directionality != 2) {
                        if (directionality != 9) {
                            switch (directionality) {
                                case 14:
                                case 15:
                                    if (lastNonEmptyLevel == level) {
                                        return -1;
                                    }
                                    break;
                                case 16:
                                case 17:
                                    if (lastNonEmptyLevel == level) {
                                        return 1;
                                    }
                                    break;
                                case 18:
                                    // Read backward, PDF enters an embedding, so the level rises.
                                    level++;
                                    continue;
                                default:
                                    if (lastNonEmptyLevel == 0) {
                                        continue restart;
                                    }
                                    continue;
                            }
                            // An opener that does not open lastNonEmptyLevel takes the level back
                            // down.
                            level--;
                        }
                        continue;
                    }
                    if (level != 0) {
                        if (lastNonEmptyLevel == 0) {
                            continue restart;
                        }
                        continue;
                    }
                    return 1;
                }
                if (level == 0) {
                    return -1;
                }
                if (lastNonEmptyLevel == 0) {
                    continue restart;
                }
            }
            // Reaching the start undecided, as with empty text, gives 0.
            return 0;
        }
    }

    // Surrounds the text with marks and, when its direction differs from the context, an embedding
    public final SpannableStringBuilder unicodeWrap(CharSequence charSequence) {
        DirectionHeuristic heuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        // Null text yields null rather than an empty builder.
        if (charSequence == null) {
            return null;
        }
        boolean isRtl = heuristic.isRtl(charSequence, charSequence.length());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean startIsRtl = (isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR).isRtl(charSequence, charSequence.length());
        String str = "";
        boolean rtlContext = this.mIsRtlContext;
        // In a left-to-right context the leading mark is LRM if startIsRtl holds or the text
        // enters right-to-left. In a right-to-left context it is RLM if startIsRtl is false or the
        // text enters left-to-right. Otherwise no mark is added, and getEntryDirection runs only
        // when startIsRtl does not settle the choice.
        builder.append(!rtlContext && (startIsRtl || getEntryDirection(charSequence) == 1) ? LRM : rtlContext && (!startIsRtl || getEntryDirection(charSequence) == -1) ? RLM : "");
        // When isRtl is true in a left-to-right context, the text is wrapped in RLE (U+202B) and
        // PDF (U+202C); when isRtl is false in a right-to-left context, LRE (U+202A) is used
        // instead.
        if (isRtl != rtlContext) {
            builder.append(isRtl ? '\u202b' : '\u202a');
            builder.append(charSequence);
            builder.append('\u202c');
        } else {
            builder.append(charSequence);
        }
        boolean isRtl2 = (isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR).isRtl(charSequence, charSequence.length());
        // The trailing mark follows the same rule using getExitDirection, and str stays empty when
        // neither case holds.
        if (!rtlContext && (isRtl2 || getExitDirection(charSequence) == 1)) {
            str = LRM;
        } else if (rtlContext && (!isRtl2 || getExitDirection(charSequence) == -1)) {
            str = RLM;
        }
        builder.append(str);
        return builder;
    }
}
