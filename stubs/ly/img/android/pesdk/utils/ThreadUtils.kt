/*
 * Stand-in for the host's ThreadUtils (not rebuilt here): ReplaceThreadRunnable runs a task on a
 * background thread; per id at most one waits, a newer invoke replacing the waiting one.
 */
package ly.img.android.pesdk.utils

import java.util.concurrent.Executors

object ThreadUtils {
    private val waiting = HashMap<String, ReplaceThreadRunnable>()
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "ReplaceThreadRunnable").apply { isDaemon = true } }

    abstract class ReplaceThreadRunnable(private val id: String) : Runnable {
        fun invoke() {
            synchronized(waiting) {
                // A task is already queued for this id: it runs whichever runnable waits at its start.
                if (waiting.put(id, this) != null) return
            }
            worker.execute {
                synchronized(waiting) { waiting.remove(id) }?.run()
            }
        }
    }
}
