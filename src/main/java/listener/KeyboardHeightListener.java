package listener;

/**
 * Receives the soft keyboard height in pixels (0 when it is hidden) and the screen orientation.
 */
public interface KeyboardHeightListener {

    void onKeyboardHeightChanged(int height, int orientation);
}
