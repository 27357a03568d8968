/*
 * Holds two shared content lambdas: a RowScope lambda that passes its scope to
 * ComposableSingletonsTableConfirmationsKt1, and a lambda without a scope that calls
 * ComposableSingletonsTableConfirmationsKt2.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object ComposableSingletonsTableConfirmationsKt {
  @JvmField
  public var lambda_1: @Composable RowScope.() -> Unit = {
      ComposableSingletonsTableConfirmationsKt1.invoke(this)
  }

  @JvmField
  public var lambda_2: @Composable () -> Unit = {
      ComposableSingletonsTableConfirmationsKt2.invoke()
  }
}
