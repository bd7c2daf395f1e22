// The README's start: MainActivity in its host (Robolectric) against the backend stand-in. It shows
// the screen's texts and a screenshot, and takes the user's input from the terminal, a line each.
package site.ixvoria.vpn

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppConsole {
    val host = AppHost()

    @get:Rule
    val rule = composeRule(host)

    @Test
    fun run() {
        val input = System.`in`.bufferedReader()
        println(HELP)
        show()
        while (true) {
            print("> ")
            System.out.flush()
            val line = input.readLine()?.trim() ?: break
            try {
                when {
                    line == "quit" -> break
                    line == "show" || line.isEmpty() -> {}
                    line == "back" -> host.back()
                    line == "restart" -> host.restart()
                    line.startsWith("type ") -> {
                        val (label, text) = line.removePrefix("type ").split(":", limit = 2).map { it.trim() }
                        rule.onNode(hasSetTextAction() and hasText(label, substring = true)).performTextReplacement(text)
                    }
                    line.startsWith("tap ") ->
                        rule.onAllNodes(hasClickAction() and hasText(line.removePrefix("tap ").trim(), substring = true))[0].performClick()
                    line.startsWith("notify ") -> host.tapNotificationAction(line.removePrefix("notify ").trim())
                    else -> println(HELP)
                }
            } catch (e: Throwable) {
                println("! ${e.message?.lineSequence()?.first()}")
            }
            show()
        }
    }

    /** Lets the app's work settle, does the host's part, then prints the screen. */
    private fun show() {
        repeat(8) {
            Thread.sleep(150)
            rule.waitForIdle()
            host.step().forEach { println("[host] $it") }
        }
        println("---- screen ----")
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
        const val HELP = "commands: type <label>: <text> | tap <text> | back | notify <action> | restart | show | quit"
    }
}
