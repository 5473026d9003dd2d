/*
 * Holds four shared DirectionHeuristic instances. Two are built on TextDirectionAlgorithm.DEFAULT
 * and two have no algorithm, and each pair differs only in its boolean flag.
 */
package text;

import bidi.DirectionHeuristic;

public abstract class TextDirectionHeuristics {
    public static final DirectionHeuristic FIRSTSTRONG_LTR = new DirectionHeuristic(TextDirectionAlgorithm.DEFAULT, false);
    public static final DirectionHeuristic FIRSTSTRONG_RTL = new DirectionHeuristic(TextDirectionAlgorithm.DEFAULT, true);
    public static final DirectionHeuristic LTR = new DirectionHeuristic(null, false);
    public static final DirectionHeuristic RTL = new DirectionHeuristic(null, true);
}
