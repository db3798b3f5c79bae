/*
 * Exercises safeApiCall and the token interceptor under Robolectric, through the real
 * RetrofitClient services and the shared backend stub. Each failure is unwrapped to its ApiError,
 * so only the mapped code and message are compared.
 */
package com.brivafen.autodishes

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivafen.autodishes.AppTest.Companion.PASSWORD
import com.brivafen.autodishes.api.ApiError
import com.brivafen.autodishes.api.ResultWrapper
import com.brivafen.autodishes.api.RetrofitClient
import com.brivafen.autodishes.api.TokenManager
import com.brivafen.autodishes.api.safeApiCall
import com.brivafen.autodishes.authgraphs.api.LoginRequest
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.HttpException
import retrofit2.Response

/** The error mapping and token rules under the auth jobs; the paths AuthJobsTest drives are not repeated. */
@RunWith(AndroidJUnit4::class)
class SessionRulesTest {
    /**
     * The stub is initialized before the API service, so its base-URL property exists before
     * RetrofitClient is first used.
     */
    private val stub = TestBackend.stub
    private val api = RetrofitClient.authApiService

    /**
     * The cast throws if the call unexpectedly succeeds, which fails the test.
     */
    private suspend fun <T> errorOf(call: suspend () -> T) = (safeApiCall(call) as ResultWrapper.Error).apiError

    @Test
    fun safeApiCallMapsDetailHttpMessageNetworkAndOtherFailures(): Unit = runBlocking {
        // A real HTTP 400 whose detail is a string gives that string as the message.
        assertEquals(ApiError(400, "用户名或密码错误"), errorOf { api.login(LoginRequest("nobody", "Wrong1234")) })
        // A non-JSON body, or a detail that is not a string, keeps the HTTP status message.
        for (body in listOf("<html>Bad Gateway</html>", """{"detail":[{"msg":"field required"}]}""")) {
            // HttpException.message() is Retrofit's own status text, which the mapping falls back
            // to.
            val e = HttpException(Response.error<Unit>(502, body.toResponseBody()))
            assertEquals(ApiError(502, e.message()), errorOf { throw e })
        }
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the connection is refused and comes back as a network failure with
        // code -1.
        val closedPort = ServerSocket(0).use { it.localPort }
        val unreachable = Request.Builder().url("http://127.0.0.1:$closedPort/").build()
        assertEquals(ApiError(-1, "网络连接失败，请检查网络设置"), errorOf { OkHttpClient().newCall(unreachable).execute() })
        // Any other exception gets code -1, with its own message appended.
        assertEquals(ApiError(-1, "发生未知错误: boom"), errorOf { error("boom") })
    }

    @Test
    fun interceptorRefreshesOnceThenSendsWithoutTokenAndKeepsTheSession(): Unit = runBlocking {
        // A fresh user is registered only for its name; its own tokens go unused here.
        val name = ApiUser().name
        // Every token the stub issues is already expired, the refreshed one too.
        stub.accessTokenTtlMillis = 0
        try {
            TokenManager.clearAll()
            val tokens = api.login(LoginRequest(name, PASSWORD))
            TokenManager.saveAccessToken(tokens.accessToken)
            TokenManager.saveRefreshToken(tokens.refreshToken)
            // The last attempt carries no token at all, so the stub answers "not logged in".
            assertEquals(ApiError(401, "未登录或令牌无效"), errorOf { api.getUserInfo() })
            // The failed refresh must not log the user out: the stored refresh token stays
            // unchanged.
            assertTrue(TokenManager.hasRefreshToken)
            assertEquals(tokens.refreshToken, TokenManager.getRefreshToken())
        } finally {
            // The stub is shared by every test in the JVM, so the 30-minute lifetime and an empty
            // token store are restored even when an assertion fails.
            stub.accessTokenTtlMillis = 30 * 60_000L
            TokenManager.clearAll()
        }
    }
}
