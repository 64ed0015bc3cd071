/**
 * Ranges [start, end) of GameEngine.texts holding each kind of answer, indexed by
 * GameEngine.variant. A and B are the two words of kind 0, C to F the kinds 1 to 4.
 */
public final class ResponseTable {
    public static final int[] startA = { 20 };
    public static final int[] endA = { 24 };
    public static final int[] startB = { 24 };
    public static final int[] endB = { 28 };
    public static final int[] startC = { 28 };
    public static final int[] endC = { 32 };
    public static final int[] startD = { 32 };
    public static final int[] endD = { 36 };
    public static final int[] startE = { 36 };
    public static final int[] endE = { 40 };
    public static final int[] startF = { 40 };
    public static final int[] endF = { 44 };
}
