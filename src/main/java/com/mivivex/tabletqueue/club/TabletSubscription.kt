/*
 * Builds a read-only subscription snapshot from a signed license gate and answers plan questions
 * about it. read takes the raw gate fields and parses the subscription end into epoch millis. It
 * then subtracts the gate's trusted current time to get the remaining durations. The derived flags
 * combine plan, state, billing fields and those remainders, and expiring compares them against
 * LICENSE_WARNING_MILLIS.
 */
package com.mivivex.tabletqueue.club

import com.caltevio.licensing.SignedLicenseGate
import java.text.SimpleDateFormat
import java.util.Locale

/** Subscription view model read from the signed-license payload. */
data class TabletSubscription(
  val state: String = "unlicensed",
  val plan: String = "none",
  val expiresAt: Long? = null,
  val remainingMillis: Long? = null,
  val accessMessage: String? = null,
  val superadminAccess: Boolean = false,
  val onlineExpiresAt: Long? = null,
  val onlineRemainingMillis: Long? = null,
  val onlineIncluded: Boolean = false,
  val billingStatus: String? = null,
  val billingInterval: String? = null,
  val trialRemainingMillis: Long? = null,
) {
  /**
   * A missing trial end counts as zero, so trial is false unless billing status, state and a
   * positive remainder all agree.
   */
  val trial: Boolean
    get() =
      billingStatus == "trialing" &&
        state == "active" &&
        (trialRemainingMillis ?: 0L) > 0L

  val cardlessTrial: Boolean
    get() = billingInterval == "trial"

  /**
   * Superadmin access counts as lifetime whatever the plan, and monthly excludes it, so
   * superadmins always take the online branch of expiring.
   */
  val lifetime: Boolean
    get() = (plan == "lifetime" && state == "active") || superadminAccess

  val monthly: Boolean
    get() = plan == "monthly" && !superadminAccess

  val expired: Boolean
    get() = state == "expired"

  val onlineExpired: Boolean
    get() = !onlineIncluded && onlineRemainingMillis != null && onlineRemainingMillis <= 0L

  val expiring: Boolean
    get() {
      return if (monthly) {
        // Monthly plans warn on license time left in 1..window; for example 3 days (259,200,000
        // ms) warns, while 0 or less does not.
        remainingMillis != null && remainingMillis in 1..LICENSE_WARNING_MILLIS
      } else {
        !onlineIncluded &&
          onlineRemainingMillis != null &&
          onlineRemainingMillis in 1..LICENSE_WARNING_MILLIS
      }
    }

  companion object {
    fun read(gate: SignedLicenseGate): TabletSubscription {
      // A missing value or any parse failure leaves expiry null, and with it expiresAt and
      // remainingMillis.
      val expiry =
        gate.subscriptionUntil?.let { raw ->
          runCatching {
              // Strip fractional seconds and turn the zone into the "+hhmm" form SimpleDateFormat accepts.
              val normalized =
                raw
                  .replace(Regex("""\.\d+(?=Z|[+-]\d{2}:?\d{2}$)"""), "")
                  .replace(Regex("Z$"), "+0000")
                  .replace(Regex("""([+-]\d{2}):(\d{2})$"""), "$1$2")
              // Non-lenient parsing rejects out-of-range fields instead of rolling them over.
              SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                .apply { isLenient = false }
                .parse(normalized)
                ?.time
            }
            .getOrNull()
        }
      val now = gate.trustedNowMillis()
      // An active monthly plan that the gate no longer deems active is reported as expired; every
      // other status passes through unchanged.
      val state = if (gate.plan == "monthly" && gate.status == "active" && !gate.active()) "expired" else gate.status
      return TabletSubscription(
        state = state,
        plan = gate.plan,
        expiresAt = expiry,
        remainingMillis = expiry?.let { time -> now?.let { time - it } },
        accessMessage = gate.accessMessage,
        superadminAccess = gate.superadminAccess,
        onlineExpiresAt = gate.onlineSubscriptionUntil,
        onlineRemainingMillis = gate.onlineSubscriptionUntil?.let { end -> now?.let { end - it } },
        onlineIncluded = gate.onlineIncluded,
        billingStatus = gate.billingStatus,
        billingInterval = gate.billingInterval,
        trialRemainingMillis = gate.trialEnd?.let { end -> now?.let { end - it } },
      )
    }
  }
}
