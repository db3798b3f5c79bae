/*
 * Builds the order feature's nested navigation graph, which starts on the order list. Each
 * destination wraps its navigation actions in remembered lambdas and passes them to its screen, so
 * the screens never touch the NavHostController. The list links out to the family, dish and
 * profile graphs. The detail and make-meal destinations read orderId from their back stack entry
 * and open elder and dish details with readOnly set to true.
 */
package com.brivafen.autodishes.ordergraphs.navigation

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.brivafen.autodishes.authgraphs.navigation.AuthScreen
import com.brivafen.autodishes.dishgraphs.navigation.DishScreen
import com.brivafen.autodishes.familygraphs.navigation.FamilyScreen
import com.brivafen.autodishes.ordergraphs.screens.MakeMealScreen
import com.brivafen.autodishes.ordergraphs.screens.OrderDetailScreen
import com.brivafen.autodishes.ordergraphs.screens.OrderListScreen

fun NavGraphBuilder.orderNavGraph(navController: NavHostController) {
    // Navigating to OrderRoot.route ("order_graph") lands on OrderList. Each composable route must
    // be the pattern string from OrderScreen so that {orderId} is parsed into the entry's
    // arguments.
    navigation(
        startDestination = OrderScreen.OrderList.route,
        route = OrderScreen.OrderRoot.route
    ) {
        composable(route = OrderScreen.OrderList.route) {
            // remember keyed on navController keeps the same lambda instance across recompositions
            // and rebuilds it only when a different controller is passed in; every callback below
            // follows this pattern.
            val onOrderClick = remember(navController) {
                { orderId: String ->
                    navController.navigate(OrderScreen.OrderDetail.createRoute(orderId))
                }
            }
            val onBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            // The MakeMeal route always has an {orderId} segment, so a meal started from the list
            // passes a single space there instead of an existing order's id.
            val onMakeMeal = remember(navController) {
                { navController.navigate(OrderScreen.MakeMeal.createRoute(" ")) }
            }
            val onMyFamily = remember(navController) {
                { navController.navigate(FamilyScreen.MyFamily.route) }
            }
            val onDishList = remember(navController) {
                { navController.navigate(DishScreen.DishList.route) }
            }
            val onProfile = remember(navController) {
                { navController.navigate(AuthScreen.Profile.route) }
            }
            OrderListScreen(
                onOrderClick = onOrderClick,
                onBackClick = onBack,
                onMakeMealClick = onMakeMeal,
                onViewElderList = onMyFamily,
                onViewDishList = onDishList,
                onUserProfile = onProfile
            )
        }

        composable(route = OrderScreen.OrderDetail.route) { backStackEntry ->
            val orderId = backStackEntry.arguments?.getString("orderId") ?: ""
            val onBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            val onElderClick = remember(navController) {
                { elderId: String ->
                    navController.navigate(FamilyScreen.ElderDetail.createRoute(elderId, readOnly = true))
                }
            }
            val onDishClick = remember(navController) {
                { dishId: String ->
                    navController.navigate(DishScreen.DishDetail.createRoute(dishId, readOnly = true))
                }
            }
            val onOrderList = remember(navController) {
                {
                    // Popping up to OrderList inclusive removes the old list entry and everything
                    // above it before a fresh list is pushed, so Back from the list does not
                    // return to this detail or to a second list.
                    navController.navigate(OrderScreen.OrderList.route) {
                        popUpTo(OrderScreen.OrderList.route) { inclusive = true }
                    }
                }
            }
            // Unlike the list's entry point, "one more order" passes this order's id as the
            // MakeMeal argument.
            val onMakeMealClick = remember(navController) {
                { orderId: String -> navController.navigate(OrderScreen.MakeMeal.createRoute(orderId)) }
            }
            OrderDetailScreen(
                orderId = orderId,
                onBackClick = onBack,
                onElderClick = onElderClick,
                onDishClick = onDishClick,
                onViewOrderList = onOrderList,
                onOneMoreOrder = onMakeMealClick
            )
        }

        composable(route = OrderScreen.MakeMeal.route) { backStackEntry ->
            val orderId = backStackEntry.arguments?.getString("orderId") ?: ""
            val onBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            val onElderClick = remember(navController) {
                { elderId: String ->
                    navController.navigate(FamilyScreen.ElderDetail.createRoute(elderId, readOnly = true))
                }
            }
            val onDishClick = remember(navController) {
                { dishId: String ->
                    navController.navigate(DishScreen.DishDetail.createRoute(dishId, readOnly = true))
                }
            }
            val onOrderList = remember(navController) {
                {
                    // Before the list is shown, popUpTo targets destination id 0 inclusive, rather
                    // than the OrderList entry used on the detail screen.
                    navController.navigate(OrderScreen.OrderList.route) {
                        popUpTo(0) { inclusive = true }
                    }
                }
            }
            val onMyFamily = remember(navController) {
                { navController.navigate(FamilyScreen.MyFamily.createRoute(selectable = true)) }
            }
            // The two dish pickers differ only in the flag given to DishList.createRoute.
            // onSelectDish gets selectable = true, and onSelectDishFromTemp gets useTemp = true.
            val onDishListMine = remember(navController) {
                { navController.navigate(DishScreen.DishList.createRoute(selectable = true)) }
            }
            val onDishListOther = remember(navController) {
                { navController.navigate(DishScreen.DishList.createRoute(useTemp = true)) }
            }
            MakeMealScreen(
                orderId = orderId,
                onBackClick = onBack,
                onElderClick = onElderClick,
                onDishClick = onDishClick,
                onConfirmOrder = onOrderList,
                onSelectElder = onMyFamily,
                onSelectDish = onDishListMine,
                onSelectDishFromTemp = onDishListOther
            )
        }
    }
}
