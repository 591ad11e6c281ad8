/*
 * One process-wide atomic slot for the latest security check result, readable and writable from
 * any thread.
 */
package com.obtatro.app.util

import java.util.concurrent.atomic.AtomicReference

/**
 * The result of the start-up security check; null until the check has run. Nothing acts on it.
 */
object SecurityState {
    val lastResult = AtomicReference<SecurityManager.SecurityCheckResult?>(null)
}
