/*
 * Stamps left after a credit and rewards earned by it.
 */
package com.mivivex.club

data class LoyaltyBalance(val stamps: Int, val earned: Int)
