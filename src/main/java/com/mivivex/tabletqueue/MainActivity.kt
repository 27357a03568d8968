/*
 * Sets up the app's only screen: the activity draws edge to edge behind the system bars, styles
 * those bars, locks portrait orientation and then hands the window to the Compose root
 * TabletQueueApp.
 */
package com.mivivex.tabletqueue

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With fitting off, content lays out under the status and navigation bars, so the Compose
        // UI has to handle insets itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.show(WindowInsetsCompat.Type.statusBars())
        // Light status icons suit the dark wine-red bar, and dark navigation icons suit the light
        // grey bar.
        controller.isAppearanceLightStatusBars = false
        controller.isAppearanceLightNavigationBars = true

        // Nach dem Ausblenden wieder kurz anzeigen, wenn man an den Rand wischt.
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Hochformat; Systemleisten in Weinrot und warmem Papier-Grau.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.statusBarColor = Color.rgb(116, 43, 66)
        window.navigationBarColor = Color.rgb(245, 243, 239)

        setContent {
            TabletQueueApp()
        }
    }
}
