/*
 * Defines the family graph's route patterns, each paired with a builder that fills in its
 * placeholder.
 */
package com.brivafen.autodishes.familygraphs.navigation

sealed class FamilyScreen(val route: String) {

    object FamilyRoot: FamilyScreen("family_graph")

    object MyFamily: FamilyScreen("my_family_screen/{selectable}") {
        fun createRoute(selectable: Boolean = false): String {
            val arg = if (selectable) "selectable" else "browse"
            return "my_family_screen/$arg"
        }
    }

    object ElderDetail: FamilyScreen("elder_details/{elderId}") {
        /**
         * The readOnly flag is appended to the id inside the single elderId segment, which the
         * graph splits on "&"; for example ("e42", true) gives "elder_details/e42&readonly".
         */
        fun createRoute(elderId: String, readOnly: Boolean = false): String {
            val arg = if (readOnly) "&readonly" else ""
            return "elder_details/$elderId$arg"
        }
    }

    object EditElder: FamilyScreen("edit_elder/{elderId}") {
        fun createRoute(elderId: String) = "edit_elder/$elderId"
    }

}
