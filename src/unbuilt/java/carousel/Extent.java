/*
 * Mutable pair of floats, start and end, both 0 until assigned.
 */
package carousel;

public final class Extent {
    public float start;
    public float end;
}
