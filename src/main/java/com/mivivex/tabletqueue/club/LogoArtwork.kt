/*
 * Decodes the logo drawable once at reduced size and caches it for every later call.
 */
package com.mivivex.tabletqueue.club

import android.content.res.Resources
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.mivivex.tabletqueue.R

internal object LogoArtwork {
    private var image: ImageBitmap? = null

    /**
     * Synchronized so concurrent first calls decode only once.
     */
    @Synchronized
    fun get(resources: Resources): ImageBitmap {
        image?.let { return it }
        val bitmap = BitmapFactory.Options().let { options ->
            options.inSampleSize = 2
            options.inScaled = false
            BitmapFactory.decodeResource(resources, R.drawable.caltevio_logo, options)
        }
        return bitmap.asImageBitmap().also { image = it }
    }
}
