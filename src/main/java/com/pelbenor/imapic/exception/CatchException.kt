/*
 * Handles an uncaught exception by logging the thread id and both messages, printing the stack
 * trace, starting the app's own launch activity and then killing the current process. One shared
 * instance is created through the synchronized getInstance.
 */
package com.pelbenor.imapic.exception

import android.content.Context
import android.os.Process
import android.util.Log

class CatchException private constructor(private val mContext: Context) :
    Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val id = thread.id
        val message = throwable.message
        val localizedMessage = throwable.localizedMessage
        Log.i(TAG, "------------------------------------------------------")
        Log.i(TAG, "threadId = $id")
        Log.i(TAG, "message = $message")
        Log.i(TAG, "localizedMessage = $localizedMessage")
        Log.i(TAG, "------------------------------------------------------")
        throwable.printStackTrace()
        Log.i(TAG, "------------------------------------------------------")
        Log.i(TAG, "------------------应用被重启----------------")
        //重启应用
        mContext.startActivity(
            mContext.packageManager.getLaunchIntentForPackage(
                mContext.packageName
            )
        )
        // Killing the process right after the launch request ends the failed process instead of
        // letting it keep running.
        Process.killProcess(Process.myPid())
    }

    companion object {
        private const val TAG = "CatchException"

        @Synchronized
        fun getInstance(context: Context): CatchException {
            // Only the first call's context is kept; later calls return the same handler and
            // ignore the context they pass.
            if (myCrashHandler == null) {
                myCrashHandler = CatchException(context)
            }
            return myCrashHandler as CatchException
        }

        private var myCrashHandler: CatchException? = null
    }

}
