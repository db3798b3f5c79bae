/*
 * Provides the shared harness for the app's UI tests. screenTexts flattens a semantics tree into
 * readable strings. AppTest resets stored login and the meal draft through a rule, then launches
 * MainActivity through a second rule. Its helpers find nodes by text or content description, wait
 * for them, act through semantics actions and then wait for idle, so each test reads as a user's
 * steps. Failures report the texts visible at that moment, collected by screenTexts over every
 * root.
 */
package com.brivafen.autodishes

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivafen.autodishes.api.TokenManager
import com.brivafen.autodishes.ordergraphs.data.NewOrderRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith

/** The texts, field contents and icon descriptions of a screen, in drawing order. */
fun screenTexts(node: SemanticsNode): List<String> = with(node.config) {
    // For each node, the editable content comes first, then its texts, then its descriptions in
    // parentheses, and then its children depth-first. Properties a node lacks add nothing.
    listOfNotNull(getOrNull(SemanticsProperties.EditableText)?.let { "[field] $it" }) +
        getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "($it)" } +
        node.children.flatMap { screenTexts(it) }
}

/**
 * Drives the app from MainActivity as a user does, against the backend replacement. Process-wide
 * state (stored login, the meal draft) outlives a test in Robolectric, so each test starts signed
 * out with an empty draft, before the activity starts.
 */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    val stub = TestBackend.stub

    /**
     * Rule order 0 runs the reset before order 1 launches the activity, so the app never starts
     * with a previous test's login or draft.
     */
    @get:Rule(order = 0)
    val signedOut = object : ExternalResource() {
        override fun before() = beforeLaunch()
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Subclasses override this to seed state before launch. They call super first so the reset
     * still happens before their additions.
     */
    open fun beforeLaunch() {
        freshApp()
        runBlocking { TokenManager.clearAll() }
        NewOrderRepository.instance.clearOrder()
    }

    /**
     * Searching the merged tree makes a button's child text count as the button's own, so a text
     * matcher and hasClickAction can match one node.
     */
    fun node(matcher: SemanticsMatcher) = compose.onNode(matcher, useUnmergedTree = false)

    fun waitFor(matcher: SemanticsMatcher, timeoutMillis: Long = 15_000) {
        try {
            // This polls instead of checking once, because content appears only after calls to the
            // stub and recompositions.
            compose.waitUntil(timeoutMillis) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        } catch (e: ComposeTimeoutException) {
            // A timeout is turned into an AssertionError, so JUnit reports a failure that lists
            // the visible texts rather than a bare timeout.
            throw AssertionError("Not shown: ${matcher.description}; the screen shows ${shownTexts()}", e)
        }
    }

    fun waitFor(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))

    /** Clicks the clickable element that shows [text] (a button, a menu item, a row). */
    fun click(text: String, substring: Boolean = false) {
        // Both conditions must hold on the same merged node. When several nodes match, the first
        // one in tree order is clicked.
        val matcher = hasText(text, substring) and hasClickAction()
        waitFor(matcher)
        // Through the click action, as accessibility does: the small test screen leaves some
        // buttons of a long form outside the window, where a touch can't land.
        compose.onAllNodes(matcher)[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Clicks the icon button described as [description] (back arrows, menus, add). */
    fun clickIcon(description: String) {
        val matcher = hasContentDescription(description) and hasClickAction()
        waitFor(matcher)
        compose.onAllNodes(matcher)[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Types into the text field labelled [label], replacing what it holds. */
    fun type(label: String, value: String) {
        // The text field must show the label text and also accept text input. If several fields
        // qualify, the first one is used.
        val matcher = hasText(label) and hasSetTextAction()
        waitFor(matcher)
        compose.onAllNodes(matcher)[0].performTextReplacement(value)
        compose.waitForIdle()
    }

    /**
     * Passing true selects the unmerged tree, so separate texts stay apart. Every root is walked,
     * which includes dialogs shown in their own windows.
     */
    fun shownTexts() = compose.onAllNodes(isRoot(), true).fetchSemanticsNodes().flatMap { screenTexts(it) }

    /**
     * This checks once without waiting, so it reflects only what is shown right now.
     */
    fun has(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()

    /** Logs in through the login screen (a new user by default), ending on My family. */
    fun logIn(name: String = ApiUser().name, password: String = PASSWORD): String {
        waitFor("用户登录")
        type("用户名", name)
        type("密码", password)
        click("登录")
        waitFor("用户登录成功")
        click("确定")
        waitFor("新建菜单")
        return name
    }

    /** Waits until [what] holds, e.g. the backend holds what the app synced, letting the app run. */
    fun waitUntil(what: String, check: () -> Boolean) {
        // Calling waitForIdle inside the condition lets the app's coroutines and composition run
        // between checks. A 15-second timeout becomes an AssertionError that names what never
        // happened.
        runCatching { compose.waitUntil(15_000) { compose.waitForIdle(); check() } }
            .onFailure { throw AssertionError("Never happened: $what", it) }
    }

    /** Pulls the list down past the refresh threshold, as a finger does. */
    fun pullToRefresh() {
        // Drags 1200 px down from the top edge of the first scrollable node over 600 ms. That
        // makes a slow, long pull rather than a fling.
        compose.onAllNodes(hasScrollAction())[0].performTouchInput { swipe(topCenter, topCenter + Offset(0f, 1200f), 600) }
        compose.waitForIdle()
    }

    /** Waits until the texts among [names] show in this order. */
    fun assertOrder(vararg names: String) {
        // Only the wanted names are kept, in drawing order, so other texts between them don't
        // matter.
        val shown = { shownTexts().filter { it in names } }
        // A timeout is swallowed here so that assertEquals below reports the expected and actual
        // orders.
        runCatching { compose.waitUntil(5_000) { shown() == names.toList() } }
        assertEquals(names.toList(), shown())
    }

    /** Opens the [menu], checks the active sort shows as [current] (with its arrow), then picks [next]. */
    fun sortBy(menu: String, current: String, next: String) {
        clickIcon(menu)
        waitFor(current)
        // The next entry is matched as a substring because the active sort's menu entry carries an
        // arrow suffix, as the current label does.
        click(next, substring = true)
    }

    companion object {
        const val PASSWORD = "Secret123"
        /**
         * The counter starts from the clock's last five digits, so names from separate runs are
         * unlikely to repeat. For example, a clock of 1712345678901 gives 78901, and the first
         * newName is user78902.
         */
        private var serial = System.currentTimeMillis() % 100_000

        fun newName() = "user${++serial}"
        /**
         * %08d zero-pads the counter to eight digits after 139. For example, serial 78903 gives
         * 13900078903, an 11-digit number.
         */
        fun newPhone() = "139%08d".format(++serial)
    }
}
