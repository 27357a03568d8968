package com.mivivex.tabletqueue.club

import androidx.compose.runtime.Composable

/**
 * Each field is one shared lambda forwarding to its numbered object.
 */
object ComposableSingletonsRecordAlertHeaderKt {
  @JvmField
  public var lambda_1: @Composable () -> Unit = {
      ComposableSingletonsRecordAlertHeaderKt1.invoke()
  }

  @JvmField
  public var lambda_2: @Composable () -> Unit = {
      ComposableSingletonsRecordAlertHeaderKt2.invoke()
  }
}
