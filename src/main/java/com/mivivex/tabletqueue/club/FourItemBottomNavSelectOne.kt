/*
 * Zero-argument click handler that passes its fixed index to onSelect when invoked.
 */
package com.mivivex.tabletqueue.club

import kotlin.jvm.internal.Lambda

internal class FourItemBottomNavSelectOne(
    private val onSelect: (Int) -> Unit,
    private val index: Int,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        onSelect(index)
    }
}
