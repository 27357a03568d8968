/*
 * Holds two shared RowScope content lambdas. Each passes its own receiver scope on to the invoke
 * function of ComposableSingletonsSubscriptionUiKt1 or ComposableSingletonsSubscriptionUiKt2.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object ComposableSingletonsSubscriptionUiKt {
  @JvmField
  public var lambda_1: @Composable RowScope.() -> Unit = {
      ComposableSingletonsSubscriptionUiKt1.invoke(this)
  }

  @JvmField
  public var lambda_2: @Composable RowScope.() -> Unit = {
      ComposableSingletonsSubscriptionUiKt2.invoke(this)
  }
}
