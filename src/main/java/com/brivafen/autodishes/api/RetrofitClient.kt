/*
 * Builds the app's shared HTTP stack, with one Retrofit instance per module service. Every
 * main-client request goes through an interceptor that adds the stored access token as a "token"
 * query parameter. After a 401 it refreshes the token once and resends the request, and the logger
 * masks secrets in the logged traffic. Token refresh uses a separate Retrofit instance that lacks
 * this interceptor, so a refresh call never passes back through it. A refused refresh (HTTP 401 or
 * 403) or a missing refresh token clears every token and posts a forced logout, while network
 * errors leave the tokens in place.
 */
package com.brivafen.autodishes.api

import android.util.Log

import com.brivafen.autodishes.authgraphs.api.AuthApiService
import com.brivafen.autodishes.authgraphs.api.RefreshTokenRequest
import com.brivafen.autodishes.dishgraphs.api.DishApiService
import com.brivafen.autodishes.familygraphs.api.ElderApiService
import com.brivafen.autodishes.ordergraphs.api.OrderApiService

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// API客户端单例
object RetrofitClient {
    // The system property "autodishes.baseUrl" points the app at another backend, e.g. a local one
    private val BASE_URL = System.getProperty("autodishes.baseUrl") ?: "https://backend.example/api/"

    // 自动添加Token的拦截器
    private val authInterceptor = object : Interceptor {
        // Runs at most two passes: each pass sends the request with a token, and a 401 on a pass
        // clears that token so the next pass must refresh first.
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()

            // If refreshToken is NOT present, just proceed without token.
            val accessToken = TokenManager.getAccessToken()
            // Without a refresh token the request goes out unmodified, even when an access token
            // is stored.
            if (!TokenManager.hasRefreshToken) {
                Log.d("Retrofit", "refreshToken is empty. proceed without token.")
                return chain.proceed(originalRequest)
            }

            // refreshToken is present, but accessToken MAY be expired, we give it a chance to refresh and the serv to verify.
            var token: String? = accessToken
            // The refresh token is loaded only the first time a refresh is needed, then reused on
            // the second pass.
            var refreshToken: String? = null
            // Example: on pass 0 the stored token gets a 401, so it is cleared. Pass 1 then
            // refreshes and resends, and if that also gets a 401 the loop ends and control reaches
            // the final proceed.
            for (i in 0..1) {
                if (token.isNullOrEmpty()) {   // accessToken is empty, refresh it
                    Log.d("Retrofit", "accessToken is empty. refresh it with refreshToken.")
                    if (refreshToken.isNullOrBlank()) {
                        Log.d("Retrofit", "refreshToken is empty. Load it from local.")
                        // runBlocking lets this synchronous interceptor wait for the token lookup.
                        refreshToken = runBlocking { TokenManager.getRefreshToken() }
                    }
                    token = refreshAccessToken(refreshToken)
                    if (token.isNullOrEmpty()) {
                        Log.d("Retrofit", "Failed to get accessToken from refreshToken.")
                        // The request is never sent here; callers get a locally built 401 with an
                        // empty body, the same code as a server rejection.
                        return Response.Builder()
                            .request(originalRequest)
                            .protocol(Protocol.HTTP_1_1)
                            .code(401)
                            .message("Token Refresh Failed.")
                            .body("".toResponseBody(null))
                            .build()
                    } else {
                        Log.d("Retrofit", "accessToken refreshed OK with refreshToken.")
                    }
                }

                // 添加Token到请求
                val authenticatedRequest = addTokenToRequest(originalRequest, token)

                // 执行请求
                val response = chain.proceed(authenticatedRequest)

                // Token过期 ?
                if (response.code == 401) {
                    // The rejected response is closed before the request is sent again, so its
                    // body is released.
                    response.close()
                    Log.d("Retrofit", "bad accessToken ! try to refresh.")
                    // Clearing both the stored token and the local one sends the next pass into
                    // the refresh branch.
                    TokenManager.clearAccessToken()
                    token = null
                    continue
                } else {
                    Log.d("Retrofit", "Request ok with accessToken.")
                }

                // 保存新Token（如果刷新过）
                if (token != accessToken) {
                    Log.d("Retrofit", "accessToken updated.")
                    TokenManager.saveAccessToken(token)
                }
                // Runs only after a response other than 401.
                AuthWatchDog.resetTimer()
                return response
            }
            // Reached only after both passes got a 401. The original request is then sent once
            // more without a token, and its response is returned as is.
            return chain.proceed(originalRequest)
        }
    }

    // 添加Token到请求
    private fun addTokenToRequest(originalRequest: Request, accessToken: String?): Request {
        // A null or empty token leaves the request unchanged.
        if (accessToken.isNullOrEmpty()) return originalRequest
        // The token travels in the URL query, not in a header, which is why the logger masks
        // "token=" values.
        val url = originalRequest.url.newBuilder()
            .addQueryParameter("token", accessToken)
            .build()
        return originalRequest.newBuilder().url(url).build()
    }

    // 刷新Token方法
    private fun refreshAccessToken(refreshToken: String?): String? {
        // A missing refresh token counts as logged out, so local state is cleared and a logout
        // event is posted.
        if (refreshToken.isNullOrEmpty()) {
            runBlocking {
                TokenManager.clearAll()
                AuthEventBus.postForceLogout()
            }
            return null
        }

        return try {
            // refreshService is built on refreshRetrofit, whose client has no authInterceptor, so
            // the refresh call does not re-enter intercept.
            val response = runBlocking {
                refreshService.refreshToken(RefreshTokenRequest(refreshToken))
            }
            response.accessToken
        } catch (e: Exception) {
            // Failures are split by cause: HTTP rejections, network IOExceptions and anything
            // else.
            if (e is HttpException) {
                // 明确的HTTP错误（401/403等）
                Log.w("Retrofit", "Refresh token failed with code: ${e.code()}")
                // Only 401 or 403 logs the user out; any other HTTP code just yields null with the
                // tokens kept.
                if (e.code() == 401 || e.code() == 403) {
                    Log.w("Retrofit", "Token refresh refused by server, logout.")
                    runBlocking {
                        TokenManager.clearAll()
                        AuthEventBus.postForceLogout()
                    }
                }
            } else if (e is IOException) {
                // 网络问题（超时、断网）
                Log.e("Retrofit", "Network error during token refresh: ${e.message}")
                // 不清除token
            } else {
                // 其他异常
                Log.e("Retrofit", "Unexpected error during token refresh", e)
            }
            // Every failure path returns null, which makes the interceptor return its local 401.
            null
        }
    }

    // 刷新token客户端
    private val refreshRetrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    // 刷新token的ApiService
    internal val refreshService: AuthApiService = refreshRetrofit.create(AuthApiService::class.java)

    // 主客户端（带Token拦截器）
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .addInterceptor(HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            // 日志中隐藏token参数和请求/响应体中的密码与token
            override fun log(message: String) {
                // Masks the token value, e.g. "?token=abc&x=1" is logged as "?token=***&x=1", and
                // body fields named *password or *token, e.g. "password":"abc" as "password":"***".
                HttpLoggingInterceptor.Logger.DEFAULT.log(
                    message.replace(Regex("([?&]token=)[^&\\s]+"), "\$1***")
                        .replace(Regex("""("\w*(?:password|token)"\s*:\s*)"(?:[^"\\]|\\.)*""""), "\$1\"***\"")
                )
            }
        }).apply {
            // BODY level logs full request and response bodies, which is why the custom logger
            // masks password and token fields first.
            level = HttpLoggingInterceptor.Level.BODY
        })
        .connectTimeout(5, TimeUnit.SECONDS)   // 超时连接时间
        .readTimeout(40, TimeUnit.SECONDS)     // 超时读取时间
        .writeTimeout(15, TimeUnit.SECONDS)    // 超时写入时间
        .build()

    // 主Retrofit实例
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    // 各个模块的ApiService
    val authApiService: AuthApiService by lazy {
        // Created on first access and then shared; every module service goes through okHttpClient
        // and its token interceptor.
        retrofit.create(AuthApiService::class.java)
    }

    val elderApiService: ElderApiService by lazy {
        retrofit.create(ElderApiService::class.java)
    }

    val dishApiService: DishApiService by lazy {
        retrofit.create(DishApiService::class.java)
    }

    val orderApiService: OrderApiService by lazy {
        retrofit.create(OrderApiService::class.java)
    }
}
