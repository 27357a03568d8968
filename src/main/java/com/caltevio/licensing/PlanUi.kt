/*
 * Composition local for the current product package, which defaults to UNLIMITED.
 */
package com.caltevio.licensing

import androidx.compose.runtime.staticCompositionLocalOf

val LocalProductPackage = staticCompositionLocalOf { ProductPackage.UNLIMITED }
