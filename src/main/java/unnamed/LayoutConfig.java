package unnamed;

/**
 * Sizes of the news screens.
 */
public class LayoutConfig {
    /** A home tile's size as a share of the screen width (two tiles a row). */
    public static final float groupItemRatio = 0.45f;
}
