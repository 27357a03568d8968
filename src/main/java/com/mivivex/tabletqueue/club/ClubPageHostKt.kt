/*
 * Shows a page as a full-screen layer on a shared host instead of where it is declared.
 * HostedClubPage adds a layer, keyed by its own owner object, on entering composition and removes
 * it on dispose. ClubPageLayers draws every layer in list order. The host's layers list is the
 * shared state, and its last entry counts as the top.
 */
package com.mivivex.tabletqueue.club

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.currentCompositionLocalContext
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.invisibleToUser

val LocalClubPageHost = staticCompositionLocalOf<ClubPageHost?> { null }

val LocalClubController = staticCompositionLocalOf<ClubController?> { null }

@Composable
fun HostedClubPage(
    host: ClubPageHost,
    busy: Boolean,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    // A fresh identity per call; layers are matched by reference, so pages never remove each
    // other's layer.
    val owner = remember { Any() }
    val latestContent = rememberUpdatedState(content)
    // Carries the caller's composition locals into the layer, which is drawn elsewhere; the
    // updated state gives newer values without registering again.
    val capturedLocals = rememberUpdatedState(currentCompositionLocalContext)
    DisposableEffect(host, owner) {
        host.layers += ClubPageHost.Layer(owner) {
            CompositionLocalProvider(capturedLocals.value) {
                latestContent.value()
            }
        }
        onDispose { host.layers.removeAll { it.key === owner } }
    }
    val top = host.layers.lastOrNull()
    // Only the topmost layer handles Back; while busy it is consumed without dismissing.
    BackHandler(top?.key === owner, remember(busy, onDismiss) { { if (!busy) onDismiss() } })
}

@Composable
fun ClubPageLayers(host: ClubPageHost) {
    // Loops over a copy, so changes to the list cannot disturb the loop; key ties each layer's
    // state to its owner when lower layers go.
    host.layers.toList().forEachIndexed { index, layer ->
        key(layer.key) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(paper)
                    // Consume taps so they don't reach the layers below.
                    .pointerInput(Unit) { detectTapGestures { } }
                    .then(
                        if (index < host.layers.lastIndex)
                            Modifier.clearAndSetSemantics { invisibleToUser() }
                        else Modifier,
                    ),
                contentAlignment = Alignment.TopStart,
            ) { layer.content() }
        }
    }
}
