/*
 * Runs the account journeys end to end: starting without a login, registering, logging in,
 * resetting and changing the password, updating the phone, renaming the family, deleting the
 * account, logging out and refreshing tokens. Each test types into the real screens, reads the SMS
 * codes the stub recorded, and checks what ends up in TokenManager and on the stub. The private
 * helpers chain recurring steps: openProfile reaches the profile from My family, enterCode
 * requests and fills an SMS code, and setNewPassword fills the new password pair.
 * StoredLoginStartTest seeds a refresh token before launch to cover starting with a stored login.
 */
package com.brivafen.autodishes

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.brivafen.autodishes.api.RetrofitClient
import com.brivafen.autodishes.api.TokenManager
import com.brivafen.autodishes.familygraphs.data.Elder
import com.brivafen.autodishes.familygraphs.data.Gender
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthJobsTest : AppTest() {

    @Test
    fun startWithoutStoredLoginShowsSplashThenLogin() {
        // beforeLaunch cleared the tokens, so the splash has no session to resume and must hand
        // over to login.
        waitFor("用户登录")
    }

    @Test
    fun registerWithSmsCodeThenLogIn() {
        waitFor("用户登录")
        click("注册")
        val name = newName()
        val phone = newPhone()
        type("用户名", name)
        type("手机号", "12345")
        // Only a five-digit phone has been entered so far, so the register button must still be
        // disabled.
        node(hasText("注册") and hasClickAction() and !hasText("返回登录")).assertIsNotEnabled()
        type("手机号", phone)
        click("获取验证码", substring = true)
        // The wrong code 000000 is tried first, so the failure dialog must appear before the
        // stub's recorded code is typed in.
        compose.waitUntil(15_000) { stub.lastCode(phone, "register") != null }
        type("验证码", "000000")
        type("密码", PASSWORD)
        type("确认密码", PASSWORD)
        click("注册")
        waitFor("用户注册失败")
        click("确定")
        type("验证码", stub.lastCode(phone, "register")!!)
        click("注册")
        waitFor("用户注册成功")
        click("确定")
        logIn(name)
        waitFor("我的默认家庭 (0)")
    }

    @Test
    fun logInWrongPasswordShowsErrorThenRightOneOpensFamily() {
        // OkHttp logs through java.util.logging here; the app's logger writes each body there.
        val log = mutableListOf<String>()
        val handler = object : Handler() {
            // Messages are collected under the list's lock, since OkHttp may log from its own
            // threads.
            override fun publish(record: LogRecord) { synchronized(log) { log += record.message } }
            override fun flush() {}
            override fun close() {}
        }
        val okHttpLogger = Logger.getLogger(OkHttpClient::class.java.name).apply { addHandler(handler) }
        val name = ApiUser().name
        waitFor("用户登录")
        type("用户名", name)
        type("密码", "Wrong1234")
        click("登录")
        waitFor("登录失败", substring = true)
        click("确定")
        logIn(name)
        // The handler is removed after login so it stops collecting traffic once the checked
        // requests are done.
        okHttpLogger.removeHandler(handler)
        // The bodies are logged, with the passwords and tokens in them masked.
        val logged = synchronized(log) { log.joinToString("\n") }
        // This exact match on the login body shows the body is logged with the password replaced
        // by ***.
        assertTrue(logged.contains("""{"username":"$name","password":"***"}"""))
        // Both stored tokens join the two passwords as secrets that must not appear anywhere in
        // the collected log.
        val tokens = listOf(TokenManager.getAccessToken()!!, runBlocking { TokenManager.getRefreshToken()!! })
        for (secret in listOf("Wrong1234", PASSWORD) + tokens) assertFalse(secret, logged.contains(secret))
    }

    @Test
    fun forgotPasswordResetWithSmsCodeThenLogInWithNewOne() {
        val phone = newPhone()
        // The name comes from a user made with this phone, so the name and phone typed into the
        // reset form belong together.
        val name = ApiUser(phone = phone).name
        click("忘记密码")
        waitFor("重置密码")
        type("用户名", name)
        type("手机号", phone)
        enterCode(phone, "forgot")
        setNewPassword(NEW_PASSWORD)
        click("提交")
        waitFor("重置密码 成功！")
        click("确定")
        logIn(name, NEW_PASSWORD)
    }

    @Test
    fun profileShowsUserAndRenamesFamilyOnServer() {
        val phone = newPhone()
        val name = logIn(ApiUser(phone = phone).name)
        // addElder goes through the app's repository rather than the UI. The header count 测试之家 (n)
        // confirms each addition before the next.
        val family = compose.activity.application as MyApplication
        for ((i, elder) in listOf("张奶奶", "李爷爷").withIndex()) {
            runBlocking { family.familyRepository.addElder(Elder(newName(), name = elder, gender = Gender.UNKNOWN, age = 80)) }
            waitFor("测试之家 (${i + 1})")
        }
        openProfile()
        waitFor("用户名：$name")
        waitFor("家庭名称：测试之家")
        waitFor("手机号码：$phone")
        // Only the start of the registration timestamp is checked, since the value is whatever the
        // stub recorded.
        waitFor(hasText("注册时间：20", substring = true))
        waitFor("家庭成员：2 人")
        renameFamily("幸福之家")
        waitFor("更新家庭名称成功！")
        click("确定")
        waitFor("家庭名称：幸福之家")
        // Reads the family name back through the app's API client, which shows the rename reached
        // the server and not just the screen.
        assertEquals("幸福之家", runBlocking { RetrofitClient.authApiService.getUserInfo() }.familyName)
    }

    @Test
    fun changePasswordWithSmsCodeLogsOutThenNewPasswordWorks() {
        val phone = newPhone()
        val name = logIn(ApiUser(phone = phone).name)
        openProfile()
        click("修改密码")
        enterCode(phone, "password")
        // This first 密码 field takes the current password. setNewPassword then fills the last 密码
        // field with the new one.
        type("密码", PASSWORD)
        setNewPassword(NEW_PASSWORD)
        click("提交")
        waitFor("修改密码 成功！")
        click("确定")
        logIn(name, NEW_PASSWORD)
    }

    @Test
    fun updatePhoneWithSmsCodeLogsOutThenProfileShowsNewPhone() {
        val name = logIn()
        openProfile()
        click("更新手机号码")
        val phone = newPhone()
        type("手机号", phone)
        enterCode(phone, "phone")
        // A phone change needs the code sent to the new number plus the current password.
        type("密码", PASSWORD)
        click("提交")
        waitFor("更新手机号码 成功！")
        click("确定")
        logIn(name)
        openProfile()
        waitFor("手机号码：$phone")
    }

    @Test
    fun deleteAccountAfterConfirmationLogsOutAndLoginIsRefused() {
        val phone = newPhone()
        val name = logIn(ApiUser(phone = phone).name)
        openProfile()
        click("注销用户")
        enterCode(phone, "delete")
        type("密码", PASSWORD)
        click("提交")
        // The match is a substring because the confirmation text continues after the name.
        waitFor("是否真的彻底删除账户：$name", substring = true)
        click("确定")
        waitFor("注销用户 成功！")
        click("确定")
        waitFor("用户登录")
        type("用户名", name)
        type("密码", PASSWORD)
        click("登录")
        waitFor("用户名或密码错误", substring = true)
    }

    @Test
    fun logOutFromProfileOpensLoginAndDropsStoredLogin() {
        logIn()
        openProfile()
        click("退出登录")
        waitFor("已退出登录")
        click("确定")
        waitFor("用户登录")
        // Both the flag and the stored value must be gone, so a restart would not resume the
        // session.
        assertFalse(TokenManager.hasRefreshToken)
        assertNull(runBlocking { TokenManager.getRefreshToken() })
    }

    @Test
    fun expiredAccessTokenIsRefreshedAndRefusedRefreshForcesLogoutWithWarning() {
        stub.accessTokenTtlMillis = TTL
        // The 1500 ms access-token lifetime applies only to this login. The finally block restores
        // 30 minutes even if logIn fails, so later requests get normal tokens.
        val name = try { logIn() } finally { stub.accessTokenTtlMillis = 30 * 60_000L }
        val loginToken = TokenManager.getAccessToken()
        val expiry = System.currentTimeMillis() + TTL
        openProfile()
        // Sleeps until the login token has expired, minus the time the profile navigation already
        // took, and never for a negative time.
        Thread.sleep(maxOf(0, expiry - System.currentTimeMillis()))
        renameFamily("新家")
        waitFor("更新家庭名称成功！")
        click("确定")
        // A different access token shows the rename went through a token refresh.
        assertNotEquals(loginToken, TokenManager.getAccessToken())
        click("更新家庭名称")
        type("家庭名称", "旧家")
        // Sessions are revoked after the dialog is filled, so the refresh on the next request is
        // refused. That refusal must force a logout with the warning and clear the refresh token.
        stub.revokeSessions(name)
        click("确定")
        waitFor("登录已过期，请重新登录。")
        assertNull(runBlocking { TokenManager.getRefreshToken() })
        click("确定")
        waitFor("用户登录")
    }

    private fun openProfile() {
        clickIcon("菜单")
        click("个人资料")
        waitFor("用户资料")
    }

    private fun renameFamily(name: String) {
        click("更新家庭名称")
        type("家庭名称", name)
        click("确定")
    }

    /** Requests the SMS code with the screen's button and types the one the stub sent. */
    private fun enterCode(phone: String, scene: String) {
        click("点击获取验证码")
        // The acknowledgement dialog is dismissed before the code is typed into the field.
        waitFor("【示例平台验证码】已发送！")
        click("确定")
        type("验证码", stub.lastCode(phone, scene)!!)
    }

    /** Fills PasswordSettingSection, whose "密码" field comes after any current-password field. */
    private fun setNewPassword(password: String) {
        val fields = compose.onAllNodes(hasText("密码") and hasSetTextAction())
        fields[fields.fetchSemanticsNodes().size - 1].performTextReplacement(password)
        type("确认密码", password)
    }

    private companion object {
        const val NEW_PASSWORD = "Changed456"
        const val TTL = 1500L
    }
}

/** Job 1 with a stored login: the splash fetches users/me by itself and opens My family. */
class StoredLoginStartTest : AppTest() {
    override fun beforeLaunch() {
        super.beforeLaunch()
        // A refresh token saved after the reset but before launch makes the splash take the
        // stored-login path.
        runBlocking { TokenManager.saveRefreshToken(ApiUser().refresh) }
    }

    @Test
    fun storedRefreshTokenOpensFamilyWithProfileFromServer() {
        // The family name 测试之家 and the count (0) come from the server profile, since nothing was
        // typed.
        waitFor("测试之家 (0)")
    }
}
