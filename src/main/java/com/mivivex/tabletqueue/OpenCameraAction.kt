/*
 * Starts the camera preview capture when camera permission is already granted, and otherwise
 * requests that permission instead.
 */
package com.mivivex.tabletqueue

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat

private class OpenCameraAction(
    private val context: Context,
    private val cameraPreviewLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The preview contract takes no input, hence null, and its result is a bitmap or null.
            cameraPreviewLauncher.launch(null)
        } else {
            // This branch does not open the camera, and the launcher only reports whether the
            // permission was granted.
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }
}
