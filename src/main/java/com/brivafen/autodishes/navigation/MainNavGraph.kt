/*
 * Builds the app's single navigation host, starting at the auth graph, with the auth, family, dish
 * and order subgraphs sharing one controller, while collecting forced-logout events for as long as
 * the composable stays composed.
 */
package com.brivafen.autodishes.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController

import com.brivafen.autodishes.api.AuthEventBus
import com.brivafen.autodishes.authgraphs.navigation.authNavGraph
import com.brivafen.autodishes.dishgraphs.navigation.dishNavGraph
import com.brivafen.autodishes.familygraphs.navigation.familyNavGraph
import com.brivafen.autodishes.ordergraphs.navigation.orderNavGraph

@Composable
fun MainNavGraph(navController: NavHostController = rememberNavController()) {
    // On a forced logout, clear the back stack and show the login screen with a warning
    LaunchedEffect(Unit) {
        AuthEventBus.forceLogoutFlow.collect {
            navController.navigate("login_screen/warning") {
                popUpTo(0) { inclusive = true }
                // Repeated logout events while the warning login screen is on top reuse it instead
                // of stacking copies.
                launchSingleTop = true
            }
        }
    }
    NavHost(
        navController = navController,
        startDestination = "auth_graph"
    ) {
        authNavGraph(navController)
        familyNavGraph(navController)
        dishNavGraph(navController)
        orderNavGraph(navController)
    }
}
