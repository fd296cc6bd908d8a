/*
 * Keeps a rolling in-memory log. log appends an Entry to the StateFlow list and echoes it to
 * stdout, clear empties it, and toPlainText renders the current snapshot through formatTimestamp.
 * Each change builds a new list, so collectors get a fresh snapshot rather than a mutated one.
 */
package com.k70369.vpn.util

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * In-memory, size-capped list of debug log lines, exposed as an immutable
 * StateFlow snapshot.
 */
object DebugLogger {

    data class Entry(
        val timestampMs: Long,
        val tag: String,
        val message: String,
    )

    private const val MAX_ENTRIES = 500

    private val _entries = MutableStateFlow<List<Entry>>(emptyList())
    val entries: StateFlow<List<Entry>> = _entries.asStateFlow()

    fun log(tag: String, message: String) {
        val entry = Entry(
            timestampMs = currentTimeMillis(),
            tag = tag,
            message = message,
        )
        // update retries its lambda when another thread changed the value first, so concurrent log
        // calls do not lose entries.
        _entries.update { current ->
            if (current.size >= MAX_ENTRIES) {
                // At the cap, the oldest entries are dropped so the result holds exactly 500. With
                // 500 present, this is drop(1) and then append.
                current.drop(current.size - MAX_ENTRIES + 1) + entry
            } else {
                current + entry
            }
        }
        // Also forward to stdout
        println("[$tag] $message")
    }

    fun clear() {
        _entries.value = emptyList()
    }

    fun toPlainText(): String {
        return _entries.value.joinToString("\n") { e ->
            "${formatTimestamp(e.timestampMs)} [${e.tag}] ${e.message}"
        }
    }

    /**
     * Only modulo arithmetic is used and no time zone is applied. For example, 3_723_004 ms gives
     * 01:02:03.004.
     */
    fun formatTimestamp(ms: Long): String {
        // Simple HH:mm:ss.SSS
        val s = (ms / 1000) % 60
        val m = (ms / 1000 / 60) % 60
        val h = (ms / 1000 / 60 / 60) % 24
        val millis = ms % 1000
        return "${pad(h, 2)}:${pad(m, 2)}:${pad(s, 2)}.${pad(millis, 3)}"
    }

    private fun pad(value: Long, width: Int): String =
        value.toString().padStart(width, '0')
}
