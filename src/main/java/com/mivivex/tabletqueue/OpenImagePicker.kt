/*
 * Opens the content picker limited to image MIME types, and the chosen Uri or null comes back
 * through the launcher.
 */
package com.mivivex.tabletqueue

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

private class OpenImagePicker(
    private val imagePicker: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() {
        imagePicker.launch("image/*")
    }
}
