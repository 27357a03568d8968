package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

// Flips the payment-visible flag.
internal class TogglePaymentAction(private val paymentState: MutableState<Boolean>) : () -> Unit { override fun invoke() { paymentState.value = !paymentState.value } }
