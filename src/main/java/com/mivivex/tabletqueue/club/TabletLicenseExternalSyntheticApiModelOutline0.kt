/*
 * Builds a KeyGenParameterSpec builder for the given key alias and purposes.
 */
package com.mivivex.tabletqueue.club

import android.security.keystore.KeyGenParameterSpec

object TabletLicenseExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun m(alias: String, purposes: Int): KeyGenParameterSpec.Builder =
        KeyGenParameterSpec.Builder(alias, purposes)
}
