// The README's start: MainActivity in its host (Robolectric) against the backend stand-in. It shows
// the screen's texts and a screenshot, and takes the user's input from the terminal, a line each.
package site.ixvoria.vpn

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeUiTestConfig
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppConsole {
    val host = AppHost()

    /** A session has no time limit. */
    @get:Rule
    val rule = composeRule(host, ComposeUiTestConfig(testTimeout = Duration.INFINITE))

    @Test
    fun run() {
        val lines = LinkedBlockingQueue<String>()
        // A daemon thread feeds stdin into the queue, so the test thread can keep stepping the
        // clock while no line has arrived. At the end of the input it adds END.
        thread(isDaemon = true) {
            System.`in`.bufferedReader().forEachLine(lines::put)
            lines.put(END)
        }
        println(HELP)
        show()
        while (true) {
            print("> ")
            System.out.flush()
            // A null from nextLine means stdin has closed, which ends the session in the same way
            // as quit.
            val line = nextLine(lines)?.trim() ?: break
            try {
                when {
                    line == "quit" -> break
                    line == "show" || line.isEmpty() -> {}
                    line == "back" -> host.back()
                    line == "restart" -> host.restart()
                    line.startsWith("type ") -> {
                        // Splits on the first colon only, so the text may itself contain colons:
                        // type Email: a:b fills the field labelled Email with a:b. Without a colon
                        // the destructuring throws, and the catch reports it.
                        val (label, text) = line.removePrefix("type ").split(":", limit = 2).map { it.trim() }
                        // onNode needs exactly one match, so a label that two fields share fails.
                        rule.onNode(hasSetTextAction() and hasText(label, substring = true)).performTextReplacement(text)
                    }
                    // Taps the first clickable node whose text contains the argument, so a short
                    // fragment picks the first match in tree order.
                    line.startsWith("tap ") ->
                        rule.onAllNodes(hasClickAction() and hasText(line.removePrefix("tap ").trim(), substring = true))[0].performClick()
                    line.startsWith("notify ") -> host.tapNotificationAction(line.removePrefix("notify ").trim())
                    else -> println(HELP)
                }
            } catch (e: Throwable) {
                // Any failure, assertions included, is printed as the first line of its message,
                // and the loop goes on.
                println("! ${e.message?.lineSequence()?.first()}")
            }
            show()
        }
    }

    /**
     * Waits for the next line while the app's clock follows the wall clock in small steps, with
     * the host's part done as it goes; null at the end of the input.
     */
    private fun nextLine(lines: LinkedBlockingQueue<String>): String? {
        // The time spent waiting is fed to the compose clock. For example, a line that arrives
        // after 350 ms advances the clock by about 100, 100, 100 and 50 ms across four polls.
        var last = System.currentTimeMillis()
        while (true) {
            val line = lines.poll(100, TimeUnit.MILLISECONDS)
            val now = System.currentTimeMillis()
            rule.mainClock.advanceTimeBy(now - last)
            last = now
            host.step().forEach { println("[host] $it") }
            // END is compared by identity, so a real empty input line, which equals it by value,
            // is still returned as a line.
            if (line != null) return line.takeIf { it !== END }
        }
    }

    /** Lets the app's work settle, does the host's part, then prints the screen. */
    private fun show() {
        // Eight rounds of a 150 ms sleep, an idle wait and a host step, about 1.2 s in all, give
        // work from services and coroutines time to appear before the screen is printed.
        repeat(8) {
            Thread.sleep(150)
            rule.waitForIdle()
            host.step().forEach { println("[host] $it") }
        }
        println("---- screen ----")
        // Walks every root, dialogs included, depth first. Each node prints its texts, with its
        // editable text in brackets, on one line.
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
                val texts = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text?.let { "[$it]" })
                if (texts.isNotEmpty()) println("  " + texts.joinToString(" "))
                n.children.forEach(::walk)
            }
            walk(root)
        }
        host.notifications().forEach { n ->
            val actions = n.actions.orEmpty().joinToString { it.title }
            println("[notification] ${n.extras.getCharSequence("android.title")}: ${n.extras.getCharSequence("android.text")}" +
                if (actions.isEmpty()) "" else " (actions: $actions)")
        }
        // The screenshot is overwritten each time. A capture failure, such as one caused by
        // several roots, is printed and does not stop the session.
        val shot = File("target/screen.png")
        shot.parentFile.mkdirs()
        try {
            shot.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${shot.absolutePath}")
        } catch (e: Throwable) {
            println("(no screenshot: ${e.message?.lineSequence()?.first()})")
        }
    }

    companion object {
        /** The end of the input: told apart from an empty line by identity. */
        private val END = String()
        const val HELP = "commands: type <label>: <text> | tap <text> | back | notify <action> | restart | show | quit"
    }
}
