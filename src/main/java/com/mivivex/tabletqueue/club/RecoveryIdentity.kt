package com.mivivex.tabletqueue.club

/** Always yields no recovery identity. */
internal object RecoveryIdentity : () -> Void? {
    /**
     * Void has no instances, so null is the only possible result.
     */
    override fun invoke(): Void? = null
}
