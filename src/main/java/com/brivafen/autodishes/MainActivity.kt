/*
 * Hosts the app's Compose content: onCreate hands the whole UI to MainNavGraph, so screens and
 * navigation between them are defined there.
 */
package com.brivafen.autodishes

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.brivafen.autodishes.navigation.MainNavGraph

/**
 * Compose root: every screen is reached through MainNavGraph.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent{
            MainNavGraph()
        }
    }
}
