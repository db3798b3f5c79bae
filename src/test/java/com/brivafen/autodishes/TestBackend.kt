/*
 * Supplies the shared backend stub, a fresh app for each test, and ApiUser, which acts as a user's
 * other device over plain HTTP. The stub starts on first access and publishes its base URL as a
 * system property, so it must be touched before the app first reads that address. ApiUser
 * registers and logs in when it is constructed, then passes its access token as a query parameter
 * on the push and pull calls that seed or inspect the server side of a test.
 */
package com.brivafen.autodishes

import androidx.test.core.app.ApplicationProvider
import com.brivafen.autodishes.api.TokenManager
import com.brivafen.autodishes.api.UserProfile
import com.brivafen.autodishes.data.AppDatabase
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import stubs.BackendStub

/** One backend replacement per test JVM, on loopback; the app reads its address at first use. */
object TestBackend {
    val stub: BackendStub by lazy {
        // start() returns the stub itself, so the lazy value is the running stub and the property
        // is set once.
        BackendStub().start().also { System.setProperty("autodishes.baseUrl", it.baseUrl) }
    }
}

/**
 * This test's app, on a database of its own, as after a new install. Robolectric makes a new
 * MyApplication with a new data folder for each test of a JVM, but AppDatabase would keep the first
 * test's database (in a folder Robolectric removes) for all of them, and the repositories of earlier
 * tests, which still sync at every login, would share it.
 */
fun freshApp(): MyApplication {
    // Clears the static database singleton by reflection, so the next access opens a database in
    // this test's data folder.
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    return ApplicationProvider.getApplicationContext()
}

/**
 * A user signed up and logged in over HTTP (code-request, register, users/login, users/me), as
 * Register and Login do; it also stands for another device of that user. [actFor] hands it to the
 * app through TokenManager.
 */
class ApiUser(val name: String = AppTest.newName(), val phone: String = AppTest.newPhone()) {
    val token: String
    val refresh: String
    val profile: UserProfile

    init {
        call("users/code-request", """{"phone_number":"$phone","scene":"register"}""")
        // The verification code is read back from the stub for this phone and scene, which
        // completes registration without a device.
        val code = TestBackend.stub.lastCode(phone, "register")
        call("users/register", """{"username":"$name","password":"${AppTest.PASSWORD}","phone_number":"$phone",
            "validation_code":"$code","family_name":"测试之家"}""")
        val login = call("users/login", """{"username":"$name","password":"${AppTest.PASSWORD}"}""")
        token = login["access_token"].asString
        refresh = login["refresh_token"].asString
        // users/me takes the token as a query parameter; its id and created_at complete the
        // profile.
        val me = call("users/me?token=$token")
        profile = UserProfile(me["id"].asInt, name, "测试之家", phone, me["created_at"].asString)
    }

    val id get() = profile.userId

    suspend fun actFor() {
        TokenManager.saveAccessToken(token)
        TokenManager.saveRefreshToken(refresh)
        // The tokens are saved before the profile, so work started by the profile change already
        // finds them.
        TokenManager.saveLoginUser(profile)
    }

    /** Stores records on the server as another device of this user would ([kind]: elder, dish, order). */
    fun push(kind: String, vararg records: String) =
        call("${path(kind)}/push?token=$token", """{"${kind}_list":[${records.joinToString(",")}]}""")

    /** The server's records of [kind] for this user, deleted ones included, by id. */
    fun server(kind: String): Map<String, JsonObject> =
        call("${path(kind)}/pull?token=$token", """{"info_list":[]}""")["${kind}_list"].asJsonArray
            .map { it.asJsonObject }.associateBy { it["${kind}_id"].asString }

    /** The same, by name (members and dishes). */
    fun named(kind: String) = server(kind).values.associateBy { it["name"].asString }

    /**
     * Only dish has an irregular plural: dish maps to dishes, while elder and order simply get an
     * s, for example orders/push.
     */
    private fun path(kind: String) = if (kind == "dish") "dishes" else "${kind}s"

    companion object {
        private val http = OkHttpClient()

        /**
         * Passing a body makes the request a POST; without one it is a GET.
         */
        fun call(path: String, json: String? = null): JsonObject {
            val request = Request.Builder().url(TestBackend.stub.baseUrl + path)
            json?.let { request.post(it.toRequestBody("application/json".toMediaType())) }
            http.newCall(request.build()).execute().use {
                // The body is read before the status check, so it can be quoted in the failure
                // message.
                val body = it.body!!.string()
                // Any non-2xx answer throws with the path, status and body, so a failed setup call
                // stops the test at once.
                check(it.isSuccessful) { "$path: ${it.code} $body" }
                // Every answer is expected to be a JSON object; a top-level array would fail here.
                return JsonParser.parseString(body).asJsonObject
            }
        }
    }
}
