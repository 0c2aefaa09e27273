// Stand-in for the search-history keys of the app's fork of Lapism SearchView (com.lapism:searchview, JCenter only,
// not served): each search screen keeps its own history.
package com.lapism.searchview

object SearchDbKeys {
    const val FIND = "find"
    const val PLAN = "plan"
}
