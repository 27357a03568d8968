package com.mivivex.tabletqueue

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric, its host here: MainActivity runs for `-Dapp.seconds` (2 by
 * default) and its screen is written to `-Dapp.screenshot` (target/app.png). With no lease it
 * stays on the licence screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp")
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsOnTheLicenceScreenWithoutALease() {
        val until = System.currentTimeMillis() + System.getProperty("app.seconds", "2").toLong() * 1000
        while (System.currentTimeMillis() < until) {
            Thread.sleep(100)
            rule.waitForIdle()
        }
        rule.onNodeWithText("Tablet activation").assertIsDisplayed()
        val file = File(System.getProperty("app.screenshot", "target/app.png"))
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
