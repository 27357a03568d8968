/*
 * Defines the warning window used by the expiring check.
 */
@file:JvmName("TabletSubscriptionKt")

package com.mivivex.tabletqueue.club

/**
 * Five days: 432,000,000 ms.
 */
const val LICENSE_WARNING_MILLIS = 5L * 24L * 60L * 60L * 1_000L
