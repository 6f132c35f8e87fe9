/*
 * Adds LifecycleOwner helpers that launch coroutines in its lifecycleScope and return their Job;
 * each is cancelled when the owner is destroyed.
 */
package com.game.common.extension

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withCreated
import androidx.lifecycle.withResumed
import androidx.lifecycle.withStarted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs the non-suspending block once, as soon as the lifecycle is at least CREATED.
 */
fun LifecycleOwner.launchWhenCreated(block: () -> Unit) = lifecycleScope.launch { lifecycle.withCreated { block() } }

fun LifecycleOwner.launchWhenResumed(block: () -> Unit) = lifecycleScope.launch { lifecycle.withResumed { block() } }

fun LifecycleOwner.launchWhenStarted(block: () -> Unit) = lifecycleScope.launch { lifecycle.withStarted { block() } }

/**
 * Restarts block each time state is reached and cancels it when the lifecycle drops below state.
 */
fun LifecycleOwner.repeatOnLifecycle(state: Lifecycle.State, block: suspend CoroutineScope.() -> Unit) =
    lifecycleScope.launch { lifecycle.repeatOnLifecycle(state, block) }
