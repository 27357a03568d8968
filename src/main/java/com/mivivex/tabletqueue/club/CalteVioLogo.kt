/*
 * Shows the logo bitmap from LogoArtwork, loaded with the current context's resources and scaled
 * to fit within the caller's modifier bounds, with a fixed accessibility description.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

@Composable
fun CalteVioLogo(modifier: Modifier = Modifier) {
    Image(
        bitmap = LogoArtwork.get(LocalContext.current.resources),
        contentDescription = "Snooker Pilot",
        modifier = modifier,
        contentScale = ContentScale.Fit,
    )
}
