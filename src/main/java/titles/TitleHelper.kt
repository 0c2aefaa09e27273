package titles

import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.entity.Tag

/**
 * Keeps notebook and tag titles unique. A title that another notebook (or tag) already carries gets
 * the first free numbered variant, for example "Work" becomes "Work(1)", then "Work(2)".
 */
object TitleHelper {

    /**
     * Index of the first notebook in the list that carries the same title under another guid, or
     * -1 when the title is free.
     */
    fun indexOfNotebook(notebooks: List<Notebook>, notebook: Notebook): Int {
        return notebooks.indexOfFirst { it.title == notebook.title && it.guid != notebook.guid }
    }

    /**
     * Index of the first tag in the list that carries the same title under another guid, or -1
     * when the title is free.
     */
    fun indexOfTag(tags: List<Tag>, tag: Tag): Int {
        return tags.indexOfFirst { it.title == tag.title && it.guid != tag.guid }
    }

    /**
     * The first "title(n)", n counting from 1, that is not among the given titles.
     */
    fun nextTitle(titles: List<String>, title: String): String {
        var n = 1
        while (titles.contains("$title($n)")) {
            n++
        }
        return "$title($n)"
    }
}
