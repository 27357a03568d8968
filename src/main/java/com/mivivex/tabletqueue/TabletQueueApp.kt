package com.mivivex.tabletqueue

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import com.mivivex.tabletqueue.club.ClubApp

/** Switches between the club app and the single-TV tablet; null outside [TabletQueueApp]. */
val LocalAppSwitch = staticCompositionLocalOf<(() -> Unit)?> { null }

/** The app's root: the club app, or the single-TV LAN tablet opened from the club drawer. */
@Composable
fun TabletQueueApp() {
    var singleTv by rememberSaveable { mutableStateOf(false) }
    CompositionLocalProvider(LocalAppSwitch provides { singleTv = !singleTv }) {
        if (singleTv) TabletApp() else ClubApp()
    }
}
