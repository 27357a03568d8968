/*
 * Names the two reasons, PAUSED_TABLE and TABLE_LIMIT, for a package upgrade.
 */
package com.mivivex.tabletqueue.club

internal enum class PackageUpgradeReason { PAUSED_TABLE, TABLE_LIMIT }
