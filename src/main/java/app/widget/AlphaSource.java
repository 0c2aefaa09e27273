package app.widget;

/**
 * Gives the actual visible alpha of a drawable.
 */
public interface AlphaSource {
    /**
     * Range is 0 for transparent to 255 for opaque, as in Android colors.
     */
    int getAlpha();
}
