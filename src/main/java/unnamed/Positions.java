package unnamed;

/**
 * Start positions {x, y} of the front and the back intro sprite. Both stand on the bottom of the
 * band that rises from y 104 to 58.
 */
public final class Positions {
    public static final int[] FRONT = {120, 110};
    public static final int[] BACK = {140, 110};
}
