/*
 * Holds five composable lambdas, each built once when the object is first used and then reused by
 * every caller rather than rebuilt on each composition. Three take only the composer and change
 * flags, while two also take a lazy list item scope and so can serve as list item content.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambdas of the trial records screen, keyed by their compose group keys.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$TrialRecordsScreenKt` {
    /**
     * The unchecked cast exposes the composable lambda as the plain function type callers invoke,
     * and the false flag creates it untracked.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1825060737, false, `ComposableSingletons$TrialRecordsScreenKt$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -142652807, false, `ComposableSingletons$TrialRecordsScreenKt$2`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1925614192, false, `ComposableSingletons$TrialRecordsScreenKt$3`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    /**
     * In the item-content form, the lazy item scope comes first, ahead of the composer and change
     * flags.
     */
    internal val lambda_4: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        -1580424084, false, `ComposableSingletons$TrialRecordsScreenKt$4`.INSTANCE
    ) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_5: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        -1268586059, false, `ComposableSingletons$TrialRecordsScreenKt$5`.INSTANCE
    ) as Function3<LazyItemScope, Composer, Int, Unit>
}
