/*
 * Defines two private composable lambdas that render the Email and Phone number labels.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.Composable

private val accountIdentifierFieldLambda1 = @Composable { UiText("Email") }

private val accountIdentifierFieldLambda2 = @Composable { UiText("Phone number") }
