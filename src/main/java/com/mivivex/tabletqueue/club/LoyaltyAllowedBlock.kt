package com.mivivex.tabletqueue.club

/**
 * Reports loyalty as allowed in every case.
 */
private object LoyaltyAllowedBlock : () -> Boolean {
    override fun invoke(): Boolean = true
}
