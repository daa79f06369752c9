package unnamed;

/**
 * Start positions of the two intro sprites: xs for the front one, ys for the back one, each
 * {x, y}. Both stand on the bottom of the band that rises from y 104 to 58.
 */
public final class Positions {
    public static final int[] xs = {120, 110};
    public static final int[] ys = {140, 110};
}
