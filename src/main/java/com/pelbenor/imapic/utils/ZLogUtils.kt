package com.pelbenor.imapic.utils

import com.blankj.utilcode.util.LogUtils
import com.pelbenor.imapic.ImapicApplication
import java.io.File

/** Debug dumps: writes text (e.g. a 3D scene's JSON) to logs/<name>.txt in the app's files. */
object ZLogUtils {
    fun writeToFile(content: String?, name: String?) {
        try {
            val dir = File(ImapicApplication.application.filesDir, "logs").apply { mkdirs() }
            File(dir, "${name ?: "log"}.txt").writeText(content ?: "")
        } catch (e: Exception) {
            LogUtils.e(e)
        }
    }
}
