/*
 * Declares the route strings of the auth graph's destinations as one sealed set.
 */
package com.brivafen.autodishes.authgraphs.navigation

sealed class AuthScreen(val route: String){
    object AuthRoot: AuthScreen("auth_graph")
    object Splash: AuthScreen("splash_screen")
    object Login: AuthScreen("login_screen/{warning}")
    object Register: AuthScreen("registry_screen")
    /**
     * Route pattern with a style placeholder, which createRoute fills in.
     */
    object Update: AuthScreen("update_profile/{style}"){
        fun createRoute(style: String) = "update_profile/$style"
    }
    object Profile: AuthScreen("user_profile")
}
