/*
 * Registers the authentication navigation graph under the auth root route, starting at the splash
 * destination. Each destination builds navigation lambdas from the shared NavHostController and
 * hands them to its screen, so screens never touch the controller. Moves to login or to the family
 * graph go through the two helpers at the end, which clear the back stack; other moves push an
 * entry and back actions pop one.
 */
package com.brivafen.autodishes.authgraphs.navigation

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.brivafen.autodishes.authgraphs.screens.LoginScreen
import com.brivafen.autodishes.authgraphs.screens.RegisterScreen
import com.brivafen.autodishes.authgraphs.screens.SplashScreen
import com.brivafen.autodishes.authgraphs.screens.UpdateUserScreen
import com.brivafen.autodishes.authgraphs.screens.UserProfileScreen
import com.brivafen.autodishes.familygraphs.navigation.FamilyScreen

fun NavGraphBuilder.authNavGraph(
    navController: NavHostController
) {
    navigation(
        startDestination = AuthScreen.Splash.route,
        route = AuthScreen.AuthRoot.route,
    ) {
        composable(route = AuthScreen.Splash.route) {
            // Remembered with the controller as key, so the lambda keeps its identity across
            // recompositions and changes only if a different controller is passed.
            val navigateToLogin: () -> Unit = remember(navController) {
                { navigateToLogin(navController) }
            }
            val navigateToFamily: () -> Unit = remember(navController) {
                { navigateToFamily(navController) }
            }
            SplashScreen(navigateToLogin, navigateToFamily)
        }
        composable(route = AuthScreen.Login.route) { backStackEntry ->
            val warningRaw = backStackEntry.arguments?.getString("warning") ?: ""
            val navigateToRegistry: () -> Unit = remember(navController) {
                { navController.navigate(AuthScreen.Register.route) }
            }
            val navigateToForgotPassword: () -> Unit = remember(navController) {
                { navController.navigate(AuthScreen.Update.createRoute("forgot")) }
            }
            val navigateToFamily: () -> Unit = remember(navController) {
                { navigateToFamily(navController) }
            }
            LoginScreen(
                navigateToRegistry = navigateToRegistry,
                navigateToForgotPassword = navigateToForgotPassword,
                navigateToFamily = navigateToFamily,
                isWarning = warningRaw == "warning"
            )
        }
        composable(route = AuthScreen.Register.route) {
            // Back only pops this entry, while success goes to login through the helper that
            // clears the stack.
            val navBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            val navigateToLogin: () -> Unit = remember(navController) {
                { navigateToLogin(navController) }
            }
            RegisterScreen(
                onBackClick = navBack,
                onSuccess = navigateToLogin
            )
        }
        composable(route = AuthScreen.Update.route) { backStackEntry ->
            val styleRaw = backStackEntry.arguments?.getString("style") ?: "password"
            val navBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            val navigateToLogin: () -> Unit = remember(navController) {
                { navigateToLogin(navController) }
            }
            UpdateUserScreen(
                style = styleRaw,
                onBackClick = navBack,
                onLogoff = navigateToLogin
            )
        }
        composable(route = AuthScreen.Profile.route) {
            val navBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            val navigateToUpdatePassword: () -> Unit = remember(navController) {
                { navController.navigate(AuthScreen.Update.createRoute("password")) }
            }
            val navigateToUpdatePhone: () -> Unit = remember(navController) {
                { navController.navigate(AuthScreen.Update.createRoute("phone")) }
            }
            val navigateToLogin: () -> Unit = remember(navController) {
                { navigateToLogin(navController) }
            }
            // Account deletion is another style of the same update screen, not a destination of
            // its own.
            val navigateToDeleteAccount: () -> Unit = remember(navController) {
                { navController.navigate(AuthScreen.Update.createRoute("delete")) }
            }
            UserProfileScreen(
                navigateBack = navBack,
                navigateToUpdatePassword = navigateToUpdatePassword,
                navigateToUpdatePhone = navigateToUpdatePhone,
                navigateToLogin = navigateToLogin,
                navigateToDeleteAccount = navigateToDeleteAccount
            )
        }
    }
}

/**
 * Pops every entry up to and including the root before showing login, so back cannot return to any
 * earlier screen.
 */
private fun navigateToLogin(navController: NavHostController) {
    navController.navigate(AuthScreen.Login.route) { popUpTo(0) { inclusive = true } }
}

/**
 * Clears the stack the same way as the login helper, but opens the family graph's root route, so
 * no auth screen stays underneath it.
 */
private fun navigateToFamily(navController: NavHostController) {
    navController.navigate(FamilyScreen.FamilyRoot.route) { popUpTo(0) { inclusive = true } }
}
