/*
 * Pairs a price amount in cents with a promo flag.
 */
package com.mivivex.tabletqueue.club

data class TablePrice(
    val cents: Long,
    val promo: Boolean,
)
