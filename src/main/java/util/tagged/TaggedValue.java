/*
 * Renders as the superclass string, then "=", then the label.
 */
package util.tagged;

import util.anim.AnimHelper;

public class TaggedValue extends AnimHelper {
    private String label;

    @Override
    public String toString() {
        return super.toString() + "=" + label;
    }
}
