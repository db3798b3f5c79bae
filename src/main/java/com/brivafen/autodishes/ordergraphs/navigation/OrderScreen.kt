/*
 * Holds the order graph's route strings. OrderDetail and MakeMeal carry an {orderId} placeholder
 * that createRoute fills and that the nav graph reads back by that key.
 */
package com.brivafen.autodishes.ordergraphs.navigation

sealed class OrderScreen(val route: String) {
    object OrderRoot : OrderScreen("order_graph")
    object OrderList : OrderScreen("order_list_screen")
    object OrderDetail : OrderScreen("order_detail_screen/{orderId}") {
        fun createRoute(orderId: String) = "order_detail_screen/$orderId"
    }
    object MakeMeal : OrderScreen("make_meal_screen/{orderId}") {
        fun createRoute(orderId: String) = "make_meal_screen/$orderId"
    }
}
