/*
 * Registers a nested graph of the dish list, detail and edit screens and connects each screen's
 * callbacks to calls on the shared NavHostController. Each destination reads its string argument
 * from the back stack entry and turns it into screen parameters, so the argument formats here must
 * match what the DishScreen createRoute helpers build. The callbacks are wrapped in remember,
 * keyed on the controller and also on isSelectable where they capture it, so they are rebuilt only
 * when those inputs change.
 */
package com.brivafen.autodishes.dishgraphs.navigation

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.brivafen.autodishes.authgraphs.navigation.AuthScreen
import com.brivafen.autodishes.dishgraphs.screens.DishDetailScreen
import com.brivafen.autodishes.dishgraphs.screens.DishEditScreen
import com.brivafen.autodishes.dishgraphs.screens.DishListScreen
import com.brivafen.autodishes.familygraphs.navigation.FamilyScreen
import com.brivafen.autodishes.ordergraphs.navigation.OrderScreen

fun NavGraphBuilder.dishNavGraph(navController: NavHostController) {
    navigation(
        startDestination = DishScreen.DishList.route,
        route = DishScreen.DishRoot.route
    ) {
        composable(DishScreen.DishList.route) { backStackEntry ->
            // Reads what the route passed in.
            val navArg = backStackEntry.arguments?.getString("selectable") ?: ""
            // "useTemp" also counts as selectable, so the list can be selectable without the temp
            // dishes, but never shows the temp dishes without being selectable.
            val useTemp = navArg == "useTemp"
            val isSelectable = navArg == "selectable" || useTemp
            // A dish opened from a selectable list opens read-only, because isSelectable is passed
            // as readOnly. Adding a dish opens the edit route with a single space as its id.
            DishListScreen(
                selectable = isSelectable,
                fromTemp = useTemp,
                onDishClick = remember(navController, isSelectable) {
                    { dishId ->
                        navController.navigate(
                            DishScreen.DishDetail.createRoute(
                                dishId = dishId,
                                readOnly = isSelectable
                            )
                        )
                    }
                },
                onBackClick = remember(navController) {
                    { navController.popBackStack() }
                },
                onAddDishClick = remember(navController) {
                    { navController.navigate(DishScreen.DishEdit.createRoute(" ")) }
                },
                onViewElderList = remember(navController) {
                    { navController.navigate(FamilyScreen.MyFamily.route) }
                },
                onViewOrderList = remember(navController) {
                    { navController.navigate(OrderScreen.OrderList.route) }
                },
                onMakeMealClick = remember(navController, isSelectable) {
                    { navigateToMakeMeal(navController, isSelectable) }
                },
                onUserProfile = remember(navController) {
                    { navController.navigate(AuthScreen.Profile.route) }
                }
            )
        }

        composable(DishScreen.DishDetail.route) { backStackEntry ->
            val navArg = backStackEntry.arguments?.getString("dishId") ?: "dish_001"
            // The dishId argument can carry the "&readonly" suffix that DishDetail.createRoute
            // appends. For "d1&readonly" the split gives dishId "d1" and readOnly true. For "d1"
            // it gives a one-element list, so getOrNull(1) is null and readOnly is false. An id
            // that contains "&" is cut at its first "&".
            val parts = navArg.split("&")
            val dishId = parts[0]
            val readOnly = parts.getOrNull(1) == "readonly"

            DishDetailScreen(
                dishId = dishId,
                readOnly = readOnly,
                onBackClick = remember(navController) {
                    { navController.popBackStack() }
                },
                onEditDish = remember(navController) {
                    { dishId: String ->
                        navController.navigate(DishScreen.DishEdit.createRoute(dishId))
                    }
                },
                onToDishList = remember(navController) {
                    {
                        // Removes the existing list entry and everything above it, then pushes a
                        // fresh list, so the back stack holds one list instead of a second copy on
                        // top.
                        navController.navigate(DishScreen.DishList.route) {
                            popUpTo(DishScreen.DishList.route) { inclusive = true }
                        }
                    }
                }
            )
        }

        composable(DishScreen.DishEdit.route) { backStackEntry ->
            val navArg = backStackEntry.arguments?.getString("dishId") ?: ""
            // The edit screen gets an empty id when the argument is missing, and a single space
            // when it is reached from the list's add button.
            DishEditScreen(
                dishId = navArg,
                onCancel = remember(navController) {
                    { navController.popBackStack() }
                }
            )
        }
    }
}

/**
 * Opens the meal screen with a single space as its argument. When called from a browsing list, it
 * also asks to pop up to destination id 0 inclusive. A selectable list keeps its back stack, so
 * going back returns to the list.
 */
private fun navigateToMakeMeal(controller: NavHostController, isSelectable: Boolean) {
    controller.navigate(route = OrderScreen.MakeMeal.createRoute(" ")) {
        if (isSelectable.not())
            popUpTo(0) { inclusive = true }
    }
}
