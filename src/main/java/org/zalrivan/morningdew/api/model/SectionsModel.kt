/*
 * Wraps an ordered list of section entries and defines equality over that list.
 */
package org.zalrivan.morningdew.api.model

data class SectionsModel(val list: List<SectionsBean>) {

    // Compares the sections element by element
    override fun equals(other: Any?): Boolean {
        if (other is SectionsModel) {
            // Lists of different lengths, or an argument of another type, reach the final false;
            // two empty lists compare equal.
            if (list.size == other.list.size) {
                list.forEachIndexed { index, sectionsBean ->
                    if (sectionsBean != other.list[index]) {
                        return false
                    }
                }
                return true
            }
        }
        return false
    }
}
