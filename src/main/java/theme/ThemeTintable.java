package theme;

/**
 * A view that re-tints itself when the day/night theme changes.
 */
public interface ThemeTintable {

    default void onThemeChanged() {
    }

    default void updateTintColor() {
    }
}
