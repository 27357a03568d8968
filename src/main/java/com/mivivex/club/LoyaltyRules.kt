/*
 * Adds a stamp per paid game, turning each full target into earned rewards and keeping the rest,
 * e.g. 4 stamps, target 5, paid gives 0 stamps and 1 earned.
 */
package com.mivivex.club

/** Pure club-loyalty arithmetic. */
object LoyaltyRules {
  const val DEFAULT_TARGET = 5

  fun target(value: Int): Int {
    require(value in 1..100) { "Choose between 1 and 100 paid games." }
    return value
  }

  fun credit(stamps: Int, target: Int, paid: Boolean): LoyaltyBalance {
    target(target)
    require(stamps >= 0)
    val total = stamps + if (paid) 1 else 0
    return if (paid) LoyaltyBalance(total % target, total / target) else LoyaltyBalance(stamps, 0)
  }
}
