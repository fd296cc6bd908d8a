package com.k70369.vpn.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import org.koin.core.context.GlobalContext

/**
 * Static, context-free clipboard write (copy-only use case).
 * Reads the app [Context] from the Koin root scope and uses the framework
 * ClipboardManager.
 */
object Clipboard {
    fun copy(text: String) {
        val ctx = GlobalContext.get().get<Context>()
        val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("", text))
    }
}
