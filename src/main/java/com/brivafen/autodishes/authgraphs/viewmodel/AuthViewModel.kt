/*
 * Runs account operations against the auth API: login, registration, password change and reset,
 * phone and family-name updates, account deletion, verification-code requests and a local logout.
 * It publishes their outcome through one WorkState flow. Most actions launch a coroutine in
 * viewModelScope, set Loading, wrap the Retrofit call in safeApiCall, and map the ResultWrapper
 * Success or Error branch to a WorkState with a message. Session data lives in TokenManager, and
 * successful calls that change the account write the change there as well. All actions share one
 * state value, so whichever action finishes last decides what observers see.
 */
package com.brivafen.autodishes.authgraphs.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivafen.autodishes.api.RetrofitClient
import com.brivafen.autodishes.api.ResultWrapper
import com.brivafen.autodishes.api.TokenManager
import com.brivafen.autodishes.api.UserProfile
import com.brivafen.autodishes.api.safeApiCall
import com.brivafen.autodishes.authgraphs.api.ChangePasswordRequest
import com.brivafen.autodishes.authgraphs.api.DeleteUserRequest
import com.brivafen.autodishes.authgraphs.api.LoginRequest
import com.brivafen.autodishes.authgraphs.api.RegisterRequest
import com.brivafen.autodishes.authgraphs.api.ResetPasswordRequest
import com.brivafen.autodishes.authgraphs.api.UpdateFamilyNameRequest
import com.brivafen.autodishes.authgraphs.api.UpdatePhoneNumberRequest
import com.brivafen.autodishes.authgraphs.api.ValidationSMSRequest
import com.brivafen.autodishes.data.WorkState
import com.brivafen.autodishes.familygraphs.data.FamilyRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The repository is used only to pass its elders flow through; none of the auth actions touch it.
 */
class AuthViewModel(
    private val repository: FamilyRepository
) : ViewModel() {

    /**
     * Starts as Idle and is shared by every action below, so a result from one request replaces
     * the result of any request that finished earlier.
     */
    private val _authState = MutableStateFlow<WorkState>(WorkState.Idle)
    val authState: StateFlow<WorkState> = _authState.asStateFlow()

    /**
     * Exposed straight from TokenManager rather than copied into this ViewModel, so writes made
     * through TokenManager in the success branches below are what observers of this property read;
     * updatePhoneNumber also reads its current value.
     */
    val userProfile = TokenManager.userProfile
    /**
     * Passed through from the repository unchanged.
     */
    val elders = repository.elders

    /**
     * Overwrites the shared state from outside any request; whatever value is passed replaces the
     * last published outcome.
     */
    fun setWorkState(newState: WorkState) { _authState.value = newState }
    /**
     * Suspends inside the caller's coroutine instead of launching its own, and never writes
     * _authState; a failure is only logged, so the caller decides what state to publish.
     */
    suspend fun getUserProfileFromServer() {
        val result = safeApiCall { RetrofitClient.authApiService.getUserInfo() }
        when (result) {
            is ResultWrapper.Success -> {
                // Built positionally from the response's five fields in the order id, username,
                // familyName, phoneNumber, createdAt; the log below reads createdAt back as
                // registryTime, so reordering these arguments would silently swap fields.
                val resultProfile = UserProfile(
                    result.data.id,
                    result.data.username,
                    result.data.familyName,
                    result.data.phoneNumber,
                    result.data.createdAt
                )
                Log.d(
                    "AuthViewModel",
                    "getUserInfo OK: username = ${resultProfile.username}, " +
                            "phoneNumber=${resultProfile.phoneNumber}, creationTime=${resultProfile.registryTime}"
                )
                // Replaces the stored logged-in user with the server's copy.
                TokenManager.saveLoginUser(resultProfile)
            }
            is ResultWrapper.Error -> {
                Log.e("AuthViewModel", "getUserInfo FAILED")
            }
        }

    }
    /** 用户登录 */
    fun login(
        username: String, password: String
    ) {
        // The coroutine belongs to viewModelScope, so it is cancelled if the ViewModel is cleared
        // before the request returns.
        viewModelScope.launch {
            // Published before the request so observers can show progress until Success or Error
            // replaces it.
            _authState.value = WorkState.Loading
            val loginRequest = LoginRequest(username, password)
            val loginResult = safeApiCall { RetrofitClient.authApiService.login(loginRequest) }
            when (loginResult) {
                is ResultWrapper.Success -> {
                    val loginResponse = loginResult.data
                    val accessToken = loginResponse.accessToken
                    val refreshToken = loginResponse.refreshToken
                    // 保存 AccessToken
                    TokenManager.saveAccessToken(accessToken);
                    // 保存 RefreshToken
                    TokenManager.saveRefreshToken(refreshToken)
                    Log.d("AuthViewModel", "✅ 登录成功！已获取 accessToken")
                    Log.d("AuthViewModel", "✅ 登录成功！已获取 refreshToken")
                    // Awaited, so the profile is stored before Success is published; if the
                    // profile fetch fails it is only logged and login still reports success.
                    getUserProfileFromServer();
                    _authState.value = WorkState.Success("登录成功！")
                }

                is ResultWrapper.Error -> {
                    val errorCode = loginResult.apiError.statusCode
                    val errorInfo = loginResult.apiError.message
                    Log.e("AuthViewModel", "❌ 登录失败！错误码: $errorCode, 错误信息: $errorInfo")
                    // Only the message reaches observers; the status code is logged but not
                    // published.
                    _authState.value = WorkState.Error(errorInfo)
                }
            }

        }
    }

    // 2. 注册 (Register)
    fun register(
        username : String, password : String,
        phoneNumber: String, verifyCode: String,
        familyName: String = "我的默认家庭"
    ) {
        // The familyName parameter defaults to a fixed family name when the caller omits it.
        viewModelScope.launch {
            _authState.value = WorkState.Loading
            val registerRequest = RegisterRequest(username, password,
                phoneNumber, verifyCode, familyName)
            val registerResult = safeApiCall {
                RetrofitClient.authApiService.register(registerRequest)
            }
            when (registerResult) {
                is ResultWrapper.Success -> {
                    val regResponse = registerResult.data
                    val respName = regResponse.username
                    Log.d("AuthViewModel", "✅ 用户注册成功！返回的用户名: $respName")
                    // The server's returned username is only logged; the stored profile is built
                    // from the caller's inputs, with userId 0 and an empty registryTime because
                    // the register response is not read for them.
                    val regLoginProfile = UserProfile(
                        userId = 0,
                        username = username,
                        familyName = familyName,
                        registryTime = "",
                        phoneNumber = phoneNumber
                    )
                    // No tokens are saved on registration, so after this the stored profile exists
                    // without the tokens that login stores.
                    TokenManager.saveLoginUser(regLoginProfile);
                    _authState.value = WorkState.Success("用户注册成功！")
                }

                is ResultWrapper.Error -> {
                    val errorCode = registerResult.apiError.statusCode
                    val errorInfo = registerResult.apiError.message
                    Log.e("AuthViewModel", "❌ 用户注册失败！错误码: $errorCode, 错误信息: $errorInfo")
                    _authState.value = WorkState.Error(errorInfo)
                }
            }
        }
    }

    // 3. 修改密码 (Change Password)
    fun changePassword(
        oldPassword: String,
        newPassword: String,
        phoneNumber: String,
        verifyCode: String
    ) {
        viewModelScope.launch {
            _authState.value = WorkState.Loading
            // Arguments are positional in the order old password, phone, new password, code, which
            // differs from this function's parameter order; they must match
            // ChangePasswordRequest's declaration.
            val changePswdReq = ChangePasswordRequest(
                oldPassword, phoneNumber, newPassword, verifyCode
            )
            val changePasswordResult = safeApiCall {
                RetrofitClient.authApiService.changePassword(changePswdReq)
            }
            when (changePasswordResult) {
                is ResultWrapper.Success -> {
                    val changePasswordResponse = changePasswordResult.data
                    Log.d("AuthViewModel", "✅ 修改密码成功！ $changePasswordResponse")
                    // Nothing local is updated on success; the stored profile and tokens are left
                    // as they were.
                    _authState.value = WorkState.Success("修改密码成功！")
                }

                is ResultWrapper.Error -> {
                    val errorCode = changePasswordResult.apiError.statusCode
                    val errorInfo = changePasswordResult.apiError.message
                    Log.e("AuthViewModel", "❌ 修改密码失败！错误码: $errorCode, 错误信息: $errorInfo")
                    _authState.value = WorkState.Error(errorInfo)
                }
            }
        }
    }

    // 4. 更新手机号码 (Update Phone Number)
    fun updatePhoneNumber(
        password: String, newPhoneNumber: String,
        verifyCode: String
    ) {
        viewModelScope.launch {
            _authState.value = WorkState.Loading
            // The old phone number comes from the stored profile at the moment the coroutine runs,
            // not from the caller, so it is whatever TokenManager holds then.
            val updatePhoneNumReq = UpdatePhoneNumberRequest(
                password, userProfile.value.phoneNumber,
                newPhoneNumber, verifyCode)
            val updatePhoneNumResult = safeApiCall {
                RetrofitClient.authApiService.updatePhoneNumber(updatePhoneNumReq)
            }
            when (updatePhoneNumResult) {
                is ResultWrapper.Success -> {
                    val updatePhoneNumResponse = updatePhoneNumResult.data
                    Log.d("NetworkTest", "✅ 更新手机号码成功！ $updatePhoneNumResponse")
                    // 同时更新本地数据
                    TokenManager.updatePhoneNumber(newPhoneNumber);
                    _authState.value = WorkState.Success("更新手机号码成功！")
                }

                is ResultWrapper.Error -> {
                    val errorCode = updatePhoneNumResult.apiError.statusCode
                    val errorInfo = updatePhoneNumResult.apiError.message
                    Log.e("NetworkTest", "❌ 更新手机号码失败！错误码: $errorCode, 错误信息: $errorInfo")
                    _authState.value = WorkState.Error(errorInfo)
                }
            }
        }
    }

    // 5. 更新家庭名称 (Update Family Name)
    fun updateFamilyName(newFamilyName: String) {
        viewModelScope.launch {
            _authState.value = WorkState.Loading
            val updateFamilyNameReq = UpdateFamilyNameRequest(newFamilyName)
            val updateFamilyNameResult = safeApiCall {
                RetrofitClient.authApiService.updateFamilyName(updateFamilyNameReq)
            }
            when (updateFamilyNameResult) {
                is ResultWrapper.Success -> {
                    val updateFamilyNameResponse = updateFamilyNameResult.data
                    Log.d("NetworkTest", "✅ 更新家庭名称成功！ $updateFamilyNameResponse")
                    // As with the phone number, the stored family name follows the server only on
                    // success.
                    TokenManager.updateFamilyName(newFamilyName)
                    _authState.value = WorkState.Success("更新家庭名称成功！")
                }

                is ResultWrapper.Error -> {
                    val errorCode = updateFamilyNameResult.apiError.statusCode
                    val errorInfo = updateFamilyNameResult.apiError.message
                    Log.e("NetworkTest", "❌ 更新家庭名称失败！错误码: $errorCode, 错误信息: $errorInfo")
                    _authState.value = WorkState.Error(errorInfo)
                }
            }
        }
    }

    // 6. 退出登录 (Logout)
    fun logout() {
        // Purely local: no request is sent and no Loading state is set, so Success is published
        // right after clearing.
        viewModelScope.launch {
            // 只要本地缓存的token没了，那么自然客户端的鉴权信息就没了。
            TokenManager.clearAll()
            _authState.value = WorkState.Success("已退出登录")
        }
    }
    // 7. 删除账户 (Delete Account)
    fun deleteAccount(
        password: String,
        phoneNumber: String,
        verifyCode: String
    ) {
        viewModelScope.launch {
            _authState.value = WorkState.Loading
            // Positional order password, phone, code must match DeleteUserRequest's declaration.
            val deleteUserReq = DeleteUserRequest(
                password, phoneNumber, verifyCode
            )
            val deleteAccountResult = safeApiCall {
                RetrofitClient.authApiService.deleteAccount(deleteUserReq)
            }
            when (deleteAccountResult) {
                is ResultWrapper.Success -> {
                    val deleteAccountResponse = deleteAccountResult.data
                    Log.d("NetworkTest", "✅ 账户移除成功！ $deleteAccountResponse")
                    // Unlike logout, this branch does not call TokenManager.clearAll, so stored
                    // tokens and profile remain after a successful deletion.
                    _authState.value = WorkState.Success("账户移除成功！")
                }

                is ResultWrapper.Error -> {
                    val errorCode = deleteAccountResult.apiError.statusCode
                    val errorInfo = deleteAccountResult.apiError.message
                    Log.e("NetworkTest", "❌ 账户移除失败！错误码: $errorCode, 错误信息: $errorInfo")
                    _authState.value = WorkState.Error(errorInfo)
                }
            }
        }
    }

    // 8. 重置密码 (Reset Password)
    fun resetPassword(
        username: String,
        phoneNumber: String,
        newPassword: String,
        verifyCode: String
    ) {
        viewModelScope.launch {
            _authState.value = WorkState.Loading
            // Positional order username, phone, new password, code must match
            // ResetPasswordRequest's declaration.
            val resetPasswordReq = ResetPasswordRequest(
                username, phoneNumber, newPassword, verifyCode
            )
            val resetPasswordResult = safeApiCall {
                RetrofitClient.authApiService.resetPassword(resetPasswordReq)
            }
            when (resetPasswordResult) {
                is ResultWrapper.Success -> {
                    val resetPasswordResponse = resetPasswordResult.data
                    Log.d("NetworkTest", "✅ 重置密码成功！ $resetPasswordResponse")
                    // No local data changes; this flow does not depend on a logged-in session
                    // here.
                    _authState.value = WorkState.Success("重置密码成功！")
                }

                is ResultWrapper.Error -> {
                    val errorCode = resetPasswordResult.apiError.statusCode
                    val errorInfo = resetPasswordResult.apiError.message
                    Log.e("NetworkTest", "❌ 重置密码失败！错误码: $errorCode, 错误信息: $errorInfo")
                    _authState.value = WorkState.Error(errorInfo)
                }
            }
        }
    }

    /**
     * 发送验证码的网络请求
     */
    fun validationCodeRequest(phoneNumber: String, scene: String) {
        // No Loading state is set, and every outcome is published as Info rather than Success or
        // Error, so observers waiting for Success or Error do not react to a code request.
        viewModelScope.launch {
            // 构建验证码请求对象
            val validationSMSRequest = ValidationSMSRequest(phoneNumber, scene)
            val validationPhoneResult = safeApiCall {
                RetrofitClient.authApiService.requestValidationCode(validationSMSRequest)
            }
            when (validationPhoneResult) {
                is ResultWrapper.Success -> {
                    val validationPhoneResponse = validationPhoneResult.data
                    // A Success from safeApiCall can still carry success=false from the server;
                    // that case is reported as a failure with the server's message.
                    if (validationPhoneResponse.success) {
                        _authState.value = WorkState.Info("【示例平台验证码】已发送！")
                        Log.d("NetworkTest", "✅ 验证码请求成功！ ${validationPhoneResponse.message}")
                    } else {
                        // The failure text and the server message are joined with a newline, for
                        // example the fixed prefix followed by a line holding the server's reason.
                        _authState.value = WorkState.Info("验证码发送失败！\n" +
                                "${validationPhoneResponse.message}")
                        Log.e("NetworkTest", "❌ 验证码请求失败！ ${validationPhoneResponse.message}")
                    }
                }
                is ResultWrapper.Error -> {
                    val errorCode = validationPhoneResult.apiError.statusCode
                    val errorInfo = validationPhoneResult.apiError.message
                    // For a failed call the published text has three lines: the fixed prefix, the
                    // status code, and the error message.
                    _authState.value = WorkState.Info("验证码发送失败！\n" +
                            "错误码: $errorCode\n$errorInfo")
                    Log.e("NetworkTest", "❌ 验证码网络请求失败！错误码: $errorCode, 错误信息: $errorInfo")
                }
            }
        }
    }
}
