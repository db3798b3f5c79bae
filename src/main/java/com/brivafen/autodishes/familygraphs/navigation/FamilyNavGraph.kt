/*
 * Registers the family section as a nested navigation graph that opens on the family list screen.
 * Each of its three destinations reads its string argument from the back-stack entry, decodes
 * flags from it, and gives the screen callbacks that navigate through the shared NavHostController
 * to family, dish, order and profile routes. Callbacks are wrapped in remember, keyed on the
 * controller and on the selection flag where that flag is used, so the same lambda instances
 * survive recomposition.
 */
package com.brivafen.autodishes.familygraphs.navigation

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.brivafen.autodishes.authgraphs.navigation.AuthScreen
import com.brivafen.autodishes.dishgraphs.navigation.DishScreen
import com.brivafen.autodishes.familygraphs.screens.ElderDetailScreen
import com.brivafen.autodishes.familygraphs.screens.ElderEditScreen
import com.brivafen.autodishes.familygraphs.screens.MyFamilyScreen
import com.brivafen.autodishes.ordergraphs.navigation.OrderScreen

fun NavGraphBuilder.familyNavGraph(navController: NavHostController) {
    navigation(
        startDestination = FamilyScreen.MyFamily.route,
        route = FamilyScreen.FamilyRoot.route
    ) {

        composable(FamilyScreen.MyFamily.route) {
            // A missing argument becomes "", so any value other than exactly "selectable" means
            // browse mode.
            val arg = it.arguments?.getString("selectable") ?: ""
            val isSelectable = (arg == "selectable")

            // In selection mode, tapping an elder opens its detail screen read-only, because
            // isSelectable is passed as the readOnly flag of ElderDetail.createRoute.
            MyFamilyScreen(
                selectable = isSelectable,
                onAddElderClick = remember(navController) {
                    { navController.navigate(FamilyScreen.EditElder.createRoute(" ")) }
                },
                onBackClick = remember(navController) {
                    { navController.popBackStack() }
                },
                onElderClick = remember(navController, isSelectable) {
                    { id -> navController.navigate(FamilyScreen.ElderDetail.createRoute(id, isSelectable)) }
                },
                onViewDishList = remember(navController) {
                    { navController.navigate(DishScreen.DishList.route) }
                },
                onViewOrderList = remember(navController) {
                    { navController.navigate(OrderScreen.OrderList.route) }
                },
                onMakeMealClick = remember(navController, isSelectable) {
                    {
                        navController.navigate(OrderScreen.MakeMeal.createRoute(" ")) {
                            // Outside selection mode, going to MakeMeal clears the whole back stack.
                            if (!isSelectable) {
                                popUpTo(0) {
                                    inclusive = true
                                }
                            }
                        }
                    }
                },
                onUserProfile = remember(navController) {
                    { navController.navigate(AuthScreen.Profile.route) }
                },
            )
        }

        // If the elderId argument is missing, the screen falls back to the id "debug_elder_001".
        composable(FamilyScreen.ElderDetail.route) { backStackEntry ->
            // Argument: an id, optionally followed by "&" and the "readonly" flag.
            val parts = (backStackEntry.arguments?.getString("elderId") ?: "debug_elder_001")
                .split("&")
            // split always returns at least one element, so parts[0] never throws; for example
            // "e42&readonly" gives id "e42" with readOnly true, and "e42" gives readOnly false.
            val elderId = parts[0]
            val readOnly = parts.getOrNull(1) == "readonly"

            ElderDetailScreen(
                elderId = elderId,
                onBack = remember(navController) {
                    { navController.popBackStack() }
                },
                onEditElder = remember(navController) {
                    { processingElderId -> navController.navigate(FamilyScreen.EditElder.createRoute(processingElderId)) }
                },
                readOnly = readOnly,
                onDeleteElder = remember(navController) {
                    {
                        // Pops up to and including the most recent MyFamily entry, which also
                        // removes this detail screen, then pushes a new MyFamily entry, leaving a
                        // single list screen instead of a second copy on top.
                        navController.navigate(FamilyScreen.MyFamily.route) {
                            popUpTo(FamilyScreen.MyFamily.route) {
                                inclusive = true
                            }
                        }
                    }
                }
            )
        }

        // A missing argument becomes an empty id, and the add button on the list screen passes a
        // single space, so ElderEditScreen gets whatever id string the route carries.
        composable(FamilyScreen.EditElder.route) { backStackEntry ->
            val elderId = backStackEntry.arguments?.getString("elderId") ?: ""

            ElderEditScreen(
                elderId = elderId,
                onCancel = remember(navController) {
                    { navController.popBackStack() }
                }
            )
        }

    }
}
