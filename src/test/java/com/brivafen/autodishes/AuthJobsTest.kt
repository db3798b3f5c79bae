package com.brivafen.autodishes

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import org.junit.Assert.assertNotNull
import org.junit.Test

class AuthJobsTest : AppTest() {

    @Test
    fun startWithoutStoredLoginShowsSplashThenLogin() {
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
        node(hasText("注册") and hasClickAction() and !hasText("返回登录")).assertIsNotEnabled()
        type("手机号", phone)
        click("获取验证码", substring = true)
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
        val name = signUp()
        waitFor("用户登录")
        type("用户名", name)
        type("密码", "Wrong1234")
        click("登录")
        waitFor("登录失败", substring = true)
        click("确定")
        logIn(name)
    }
}
