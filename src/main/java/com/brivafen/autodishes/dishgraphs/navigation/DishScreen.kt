/*
 * Holds the route patterns of the dish screens and builds concrete routes from them. Each
 * createRoute fills the one path placeholder its pattern declares, and DishNavGraph reads that
 * argument back by the same name.
 */
package com.brivafen.autodishes.dishgraphs.navigation

sealed class DishScreen(val route: String) {
    object DishRoot: DishScreen(route = "dish_graph")
    object DishList: DishScreen(route = "dish_list_screen/{selectable}"){
        fun createRoute(selectable: Boolean = false, useTemp: Boolean = false): String {
            // useTemp takes precedence over selectable. With neither set, the segment is "browse":
            // the required path segment can't be empty.
            val state = when {
                useTemp -> "useTemp"
                selectable -> "selectable"
                else -> "browse"
            }
            return "dish_list_screen/$state"
        }
    }
    object DishEdit: DishScreen(route = "dish_edit_screen/{dishId}"){
        fun createRoute(dishId: String) : String {
            return "dish_edit_screen/$dishId"
        }
    }
    object DishDetail: DishScreen(route = "dish_detail_screen/{dishId}"){
        /**
         * readOnly is appended inside the dishId segment rather than as a separate argument:
         * createRoute("d1", true) gives "dish_detail_screen/d1&readonly", which the detail
         * destination splits on "&".
         */
        fun createRoute(dishId: String, readOnly: Boolean = false): String =
            "dish_detail_screen/$dishId" + if (readOnly) "&readonly" else ""
    }
}
