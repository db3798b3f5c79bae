/*
 * Checks username, password and phone input against fixed regexes. Each method returns a
 * ValidationResult with the message of the first failing check, or isValid true with no message.
 */
package com.brivafen.autodishes.utils

import java.util.regex.Pattern

object ValidationUtils {

    /**
     * A letter followed by 3 to 19 letters, digits or underscores, giving lengths of 4 to 20, and
     * Pattern.matches requires the whole input to match.
     */
    private const val USERNAME_PATTERN = "^[a-zA-Z][a-zA-Z0-9_]{3,19}$"
    private const val PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{8,}$"
    /**
     * Matches 1, then a digit from 3 to 9, then nine more digits, for eleven digits in all.
     */
    private const val PHONE_PATTERN = "^1[3-9]\\d{9}$"

    // 校验用户名
    fun validateUsername(username: String): ValidationResult {
        if (username.isBlank()) {
            return ValidationResult(isValid = false, errorMessage = "用户名不能为空")
        } else if (!Pattern.matches(USERNAME_PATTERN, username)) {
            return ValidationResult(isValid = false, errorMessage = "用户名需以字母开头，包含4-20位字母、数字或下划线")
        } else {
            return ValidationResult(isValid = true)
        }
    }

    // 校验密码
    fun validatePassword(password: String): ValidationResult {
        if (password.isBlank()) {
            return ValidationResult(isValid = false, errorMessage = "密码不能为空")
        } else if (password.length < 8) {
            return ValidationResult(isValid = false, errorMessage = "密码长度不能少于8位")
        } else if (!Pattern.matches(PASSWORD_PATTERN, password)) {
            return ValidationResult(isValid = false, errorMessage = "密码必须包含大小写字母和数字")
        } else {
            return ValidationResult(isValid = true)
        }
    }

    // 校验手机号
    fun validatePhone(phone: String): ValidationResult {
        if (phone.isBlank()) {
            return ValidationResult(isValid = false, errorMessage = "手机号不能为空")
        } else if (!Pattern.matches(PHONE_PATTERN, phone)) {
            return ValidationResult(isValid = false, errorMessage = "请输入有效的中国大陆11位手机号")
        } else {
            return ValidationResult(isValid = true)
        }
    }
}
