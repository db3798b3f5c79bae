// A stand-in for the app's backend server, which can't be had here. It serves the endpoints the
// app's Retrofit services call (users/*, elders/*, dishes/*, orders/*, aichats/chat) over plain
// HTTP on 127.0.0.1 and keeps users, codes, tokens and synced records in memory. The SMS gateway
// inside it only prints the code and remembers it; the AI chef inside it only builds dishes from
// the user's prompt or from a small fixed pool. Both are plain stand-ins, not real services.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs a JDK HttpServer on a port the system picks, so start() must run before baseUrl is read,
 * and respond turns each HttpError into its status with a {"detail": message} body, a body that is
 * not valid JSON into 400 and any other exception into 500. dispatch strips the /api/ prefix to
 * find the route, checks the HTTP method and reads a blank body as {}. It then runs authentication
 * and the handler together under one shared lock, so the maps of users, codes and tokens change
 * one request at a time. Authed routes take the access token from the token query parameter and
 * answer 401 when it is unknown, expired or its user is gone; each token expires
 * accessTokenTtlMillis after it is issued. A verification code stays usable per (phone, scene)
 * until a request that uses it passes all its checks, while lastCode still returns the last code
 * sent after it is used.
 */
class BackendStub(var accessTokenTtlMillis: Long = 30 * 60_000L) {

    private class HttpError(val status: Int, message: String) : RuntimeException(message)

    private class User(
        val id: Int,
        val username: String,
        var password: String,
        var phone: String,
        var familyName: String,
        val createdAt: String,
    ) {
        /** Synced records per kind path ("elders", "dishes", "orders"), keyed by record id. */
        val tables = KINDS.associate { it.path to LinkedHashMap<String, JsonObject>() }
    }

    private class Session(val username: String, val expiresAt: Long)

    /** One synced record type: URL segment, list key of its *ListDto, id key of its Dto/UpdateInfo. */
    private class Kind(val path: String, val listKey: String, val idKey: String)

    private class Route(val method: String, val authed: Boolean, val handle: (JsonObject, User?) -> JsonElement)

    private class Recipe(
        val name: String, val type: String, val taste: String, val cuisine: String,
        val ingredients: String, val recipe: String,
    )

    private val lock = Any()
    private val gson = Gson()
    private val random = SecureRandom()
    private val users = HashMap<String, User>()                // by username
    private val codes = HashMap<Pair<String, String>, String>() // (phone, scene) -> code still usable
    private val sentCodes = HashMap<Pair<String, String>, String>()
    private val accessTokens = HashMap<String, Session>()
    private val refreshTokens = HashMap<String, String>()      // refresh token -> username
    private var nextUserId = 1
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    fun start(): BackendStub {
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        http.createContext("/") { exchange -> respond(exchange) }
        http.executor = pool
        http.start()
        server = http
        executor = pool
        return this
    }

    val baseUrl: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "BackendStub not started" }.address.port}/api/"

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    fun lastCode(phone: String, scene: String): String? = synchronized(lock) { sentCodes[phone to scene] }

    fun revokeSessions(username: String) {
        synchronized(lock) {
            refreshTokens.values.removeAll { it == username }
            accessTokens.values.removeAll { it.username == username }
        }
    }

    // ---------------------------------------------------------------------------------------
    // HTTP plumbing
    // ---------------------------------------------------------------------------------------

    private val routes: Map<String, Route> = buildMap {
        put("users/code-request", open { b -> requestCode(b) })
        put("users/register", open { b -> register(b) })
        put("users/login", open { b -> login(b) })
        put("users/refresh", open { b -> refresh(b) })
        put("users/reset-password", open { b -> resetPassword(b) })
        put("users/change-password", authed { b, u -> changePassword(b, u) })
        put("users/update-phone-number", authed { b, u -> updatePhoneNumber(b, u) })
        put("users/update-family-name", authed { b, u -> updateFamilyName(b, u) })
        put("users/delete-account", authed { b, u -> deleteAccount(b, u) })
        put("users/me", authed("GET") { _, u -> me(u) })
        put("users/alive", authed("GET") { _, _ -> JsonObject() })
        for (kind in KINDS) {
            put("${kind.path}/push", authed { b, u -> push(kind, b, u) })
            put("${kind.path}/pull", authed { b, u -> pull(kind, b, u) })
        }
        put("aichats/chat", authed { b, _ -> aiChef(b) })
    }

    private fun open(h: (JsonObject) -> JsonElement) = Route("POST", false) { b, _ -> h(b) }

    private fun authed(method: String = "POST", h: (JsonObject, User) -> JsonElement) =
        Route(method, true) { b, u -> h(b, u!!) }

    private fun respond(exchange: HttpExchange) {
        val (status, body) = try {
            200 to dispatch(exchange)
        } catch (e: HttpError) {
            e.status to detail(e.message)
        } catch (e: JsonParseException) {
            400 to detail("请求体不是有效的 JSON")
        } catch (e: Exception) {
            500 to detail("服务器内部错误: ${e.message}")
        }
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(exchange: HttpExchange): JsonElement {
        val path = exchange.requestURI.path
        val route = path.takeIf { it.startsWith("/api/") }?.let { routes[it.removePrefix("/api/")] }
            ?: throw HttpError(404, "Not Found")
        if (exchange.requestMethod != route.method) throw HttpError(405, "Method Not Allowed")
        val text = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val body = if (text.isBlank()) JsonObject() else
            JsonParser.parseString(text) as? JsonObject ?: throw HttpError(400, "请求体必须是 JSON 对象")
        synchronized(lock) {
            val user = if (route.authed) authenticate(queryParam(exchange, "token")) else null
            return route.handle(body, user)
        }
    }

    private fun queryParam(exchange: HttpExchange, name: String): String? =
        exchange.requestURI.rawQuery?.split('&')
            ?.map { it.split('=', limit = 2) }
            ?.firstOrNull { URLDecoder.decode(it[0], "UTF-8") == name }
            ?.let { URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }

    private fun authenticate(token: String?): User {
        val session = token?.let { accessTokens[it] } ?: throw HttpError(401, "未登录或令牌无效")
        if (System.currentTimeMillis() >= session.expiresAt) {
            accessTokens.remove(token)
            throw HttpError(401, "令牌已过期")
        }
        return users[session.username] ?: throw HttpError(401, "用户不存在")
    }

    // ---------------------------------------------------------------------------------------
    // users/*
    // ---------------------------------------------------------------------------------------

    private fun requestCode(b: JsonObject): JsonElement {
        val phone = b.req("phone_number")
        val scene = b.req("scene")
        if (scene !in SCENES) throw HttpError(400, "未知的验证码场景: $scene")
        val code = "%06d".format(random.nextInt(1_000_000))
        codes[phone to scene] = code
        sentCodes[phone to scene] = code
        println("SMS to $phone [$scene]: $code") // the SMS gateway stand-in
        return obj("success" to true, "message" to "验证码已发送", "code" to 200)
    }

    /** Checks the code last sent for (phone, scene); call [useCode] once the whole request has passed. */
    private fun checkCode(phone: String, scene: String, code: String) {
        if (codes[phone to scene] != code) throw HttpError(400, "验证码错误或已失效")
    }

    private fun useCode(phone: String, scene: String) {
        codes.remove(phone to scene)
    }

    private fun register(b: JsonObject): JsonElement {
        val username = b.req("username")
        val password = b.req("password")
        val phone = b.req("phone_number")
        if (username in users) throw HttpError(409, "用户名已被占用")
        checkCode(phone, "register", b.req("validation_code"))
        useCode(phone, "register")
        users[username] = User(nextUserId++, username, password, phone, b.str("family_name") ?: "", now())
        return obj("message" to "注册成功", "username" to username)
    }

    private fun login(b: JsonObject): JsonElement {
        val user = users[b.req("username")]
        // 400 rather than 401: the app's interceptor treats any 401 as a bad access token.
        if (user == null || user.password != b.req("password")) throw HttpError(400, "用户名或密码错误")
        val refreshToken = newToken()
        refreshTokens[refreshToken] = user.username
        return obj("access_token" to issueAccessToken(user), "refresh_token" to refreshToken, "token_type" to "bearer")
    }

    private fun refresh(b: JsonObject): JsonElement {
        val username = refreshTokens[b.req("refresh_token")] ?: throw HttpError(401, "刷新令牌无效")
        val user = users[username] ?: throw HttpError(401, "用户不存在")
        return obj("access_token" to issueAccessToken(user), "token_type" to "bearer")
    }

    private fun issueAccessToken(user: User): String {
        val token = newToken()
        accessTokens[token] = Session(user.username, System.currentTimeMillis() + accessTokenTtlMillis)
        return token
    }

    private fun newToken() = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "")

    private fun resetPassword(b: JsonObject): JsonElement {
        val user = users[b.req("username")] ?: throw HttpError(404, "用户不存在")
        val phone = b.req("phone_number")
        val newPassword = b.req("new_password")
        checkCode(phone, "forgot", b.req("validation_code"))
        if (user.phone != phone) throw HttpError(400, "手机号与用户不匹配")
        useCode(phone, "forgot")
        user.password = newPassword
        return obj("message" to "密码已重置")
    }

    private fun changePassword(b: JsonObject, user: User): JsonElement {
        val phone = b.req("phone_number")
        val newPassword = b.req("new_password")
        checkCode(phone, "password", b.req("validation_code"))
        if (user.password != b.req("old_password")) throw HttpError(400, "原密码错误")
        if (user.phone != phone) throw HttpError(400, "手机号与用户不匹配")
        useCode(phone, "password")
        user.password = newPassword
        return obj("message" to "密码已修改")
    }

    private fun updatePhoneNumber(b: JsonObject, user: User): JsonElement {
        val newPhone = b.req("new_phone_number")
        // The app requests this code for the number typed on the screen, i.e. the new one.
        checkCode(newPhone, "phone", b.req("validation_code"))
        if (user.password != b.req("password")) throw HttpError(400, "密码错误")
        if (user.phone != b.req("old_phone_number")) throw HttpError(400, "原手机号与用户不匹配")
        useCode(newPhone, "phone")
        user.phone = newPhone
        return obj("message" to "手机号已更新")
    }

    private fun updateFamilyName(b: JsonObject, user: User): JsonElement {
        user.familyName = b.req("family_name")
        return obj("message" to "家庭名称已更新")
    }

    private fun deleteAccount(b: JsonObject, user: User): JsonElement {
        val phone = b.req("phone_number")
        checkCode(phone, "delete", b.req("validation_code"))
        if (user.password != b.req("password")) throw HttpError(400, "密码错误")
        if (user.phone != phone) throw HttpError(400, "手机号与用户不匹配")
        useCode(phone, "delete")
        users.remove(user.username)
        revokeSessions(user.username)
        return obj("message" to "账户已删除")
    }

    private fun me(user: User): JsonElement = obj(
        "id" to user.id, "username" to user.username, "phone_number" to user.phone,
        "created_at" to user.createdAt, "family_name" to user.familyName,
    )

    // ---------------------------------------------------------------------------------------
    // elders/*, dishes/*, orders/*: push and pull
    // ---------------------------------------------------------------------------------------

    /** Stores each record as received, stamped by the server; answers {"info_list": [{id, updated_at}]}. */
    private fun push(kind: Kind, b: JsonObject, user: User): JsonElement {
        val table = user.tables.getValue(kind.path)
        val infos = JsonArray()
        for (item in b.list(kind.listKey)) {
            val record = item as? JsonObject ?: throw HttpError(400, "${kind.listKey} 中的记录必须是对象")
            val id = record.req(kind.idKey)
            val old = table[id]
            val stamp = nextStamp(old?.str("updated_at"))
            val stored = record.deepCopy()
            stored.addProperty("updated_at", stamp)
            stored.addProperty("created_at", old?.str("created_at") ?: record.str("created_at")?.ifBlank { null } ?: stamp)
            table[id] = stored
            infos.add(obj(kind.idKey to id, "updated_at" to stamp))
        }
        return JsonObject().apply { add("info_list", infos) }
    }

    /** Answers the records the client lacks or holds with an older updated_at, deleted ones included. */
    private fun pull(kind: Kind, b: JsonObject, user: User): JsonElement {
        val held = b.list("info_list").mapNotNull { it as? JsonObject }
            .mapNotNull { info -> info.str(kind.idKey)?.let { it to (info.str("updated_at") ?: "") } }
            .toMap()
        val records = JsonArray()
        for ((id, record) in user.tables.getValue(kind.path)) {
            val clientStamp = held[id]
            if (clientStamp == null || clientStamp < record.str("updated_at")!!) records.add(record.deepCopy())
        }
        return JsonObject().apply { add(kind.listKey, records) }
    }

    /**
     * Current UTC second, but always later than the record's previous stamp, so a record pushed
     * twice within one second still gets a newer updated_at (the app compares these strings).
     */
    private fun nextStamp(previous: String?): String {
        var time = LocalDateTime.now(ZoneOffset.UTC).withNano(0)
        val prev = previous?.let { runCatching { LocalDateTime.parse(it, TIME) }.getOrNull() }
        if (prev != null && !time.isAfter(prev)) time = prev.plusSeconds(1)
        return TIME.format(time)
    }

    // ---------------------------------------------------------------------------------------
    // aichats/chat: the AI chef stand-in
    // ---------------------------------------------------------------------------------------

    private fun aiChef(b: JsonObject): JsonElement {
        val wanted = (b.str("user_prompt") ?: "").split(Regex("[，,、；;。\\s]+")).filter { it.isNotBlank() }.distinct()
        val recipes = if (wanted.isNotEmpty()) {
            wanted.map { Recipe(it, guessType(it), "清淡", "FAMILY", "", "按家常做法烹制${it}，少油少盐。") }
        } else {
            val meal = b.str("meal_type") ?: ""
            val pool = when {
                "早" in meal || meal == "BREAKFAST" -> BREAKFAST_POOL
                "零食" in meal || "加餐" in meal || meal == "SNACK" -> SNACK_POOL
                else -> MEAL_POOL
            }
            val count = if (pool === MEAL_POOL) 4 else 3
            val start = (b.int("refresh_count") ?: 0).coerceAtLeast(0) * count
            List(count) { pool[(start + it) % pool.size] }
        }
        val stamp = now()
        val dishes = JsonArray()
        for (r in recipes) dishes.add(obj(
            "dish_id" to UUID.randomUUID().toString(), "name" to r.name, "taste" to r.taste,
            "dish_type" to r.type, "cuisine" to r.cuisine, "ingredients" to r.ingredients,
            "recipe" to r.recipe, "favorite_level" to 0, "comments" to "AI 厨师推荐",
            "is_deleted" to false, "updated_at" to stamp, "created_at" to stamp,
        ))
        return JsonObject().apply { add("dish_list", dishes) }
    }

    private fun guessType(name: String): String = when {
        "汤" in name || "羹" in name -> "SOUP"
        listOf("饭", "面", "粥", "饼", "包", "馒头", "饺").any { it in name } -> "STAPLE"
        listOf("肉", "鸡", "鸭", "鱼", "虾", "牛", "羊", "排骨", "蛋").any { it in name } -> "WARM_MEAT"
        else -> "WARM_VEGGIE"
    }

    // ---------------------------------------------------------------------------------------
    // JSON helpers
    // ---------------------------------------------------------------------------------------

    private fun detail(message: String?): JsonObject = obj("detail" to (message ?: "error"))

    private fun obj(vararg pairs: Pair<String, Any>): JsonObject = JsonObject().apply {
        for ((key, value) in pairs) when (value) {
            is String -> addProperty(key, value)
            is Number -> addProperty(key, value)
            is Boolean -> addProperty(key, value)
            else -> error("unsupported JSON value for $key")
        }
    }

    private fun JsonObject.str(key: String): String? =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private fun JsonObject.int(key: String): Int? =
        get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt

    private fun JsonObject.req(key: String): String =
        str(key)?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "缺少字段: $key")

    private fun JsonObject.list(key: String): JsonArray = when (val v = get(key)) {
        null, is JsonNull -> JsonArray()
        is JsonArray -> v
        else -> throw HttpError(400, "$key 必须是数组")
    }

    private fun now(): String = TIME.format(LocalDateTime.now(ZoneOffset.UTC))

    private companion object {
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        /** Scenes the app requests codes for: RegisterScreen and UpdateUserScreen's styles. */
        val SCENES = setOf("register", "password", "phone", "forgot", "delete")

        val KINDS = listOf(
            Kind("elders", "elder_list", "elder_id"),
            Kind("dishes", "dish_list", "dish_id"),
            Kind("orders", "order_list", "order_id"),
        )

        val BREAKFAST_POOL = listOf(
            Recipe("小米粥", "STAPLE", "清淡", "FAMILY", "小米(粮食) 80g、清水(其他) 800ml", "小米洗净，加水大火煮开后转小火熬30分钟。"),
            Recipe("鸡蛋羹", "WARM_MEAT", "咸鲜", "FAMILY", "鸡蛋(肉类) 2个、温水(其他) 150ml、盐(佐料) 1g", "鸡蛋加温水和盐打散过筛，盖盘蒸10分钟。"),
            Recipe("青菜包子", "STAPLE", "咸鲜", "FAMILY", "面粉(粮食) 300g、青菜(蔬菜) 300g、香菇(蔬菜) 50g", "发面包入青菜香菇馅，蒸15分钟。"),
            Recipe("凉拌黄瓜", "COLD_VEGGIE", "酸爽", "FAMILY", "黄瓜(蔬菜) 1根、蒜(佐料) 2瓣、醋(佐料) 10ml", "黄瓜拍碎，加蒜末和醋拌匀。"),
            Recipe("燕麦牛奶", "OTHER", "香甜", "FAMILY", "燕麦(粮食) 40g、牛奶(其他) 250ml", "燕麦加牛奶小火煮5分钟。"),
            Recipe("豆腐脑", "OTHER", "咸鲜", "BEIJING", "内酯豆腐(其他) 1盒、木耳(蔬菜) 20g、酱油(佐料) 10ml", "豆腐蒸热，浇木耳卤汁。"),
        )

        val SNACK_POOL = listOf(
            Recipe("蒸南瓜", "SNACK", "香甜", "FAMILY", "南瓜(蔬菜) 300g", "南瓜切块蒸15分钟。"),
            Recipe("香蕉酸奶杯", "SNACK", "酸甜", "OTHER", "香蕉(水果) 1根、酸奶(其他) 150g", "香蕉切片拌入酸奶。"),
            Recipe("红枣糕", "SNACK", "香甜", "FAMILY", "红枣(水果) 10颗、面粉(粮食) 150g、鸡蛋(肉类) 2个", "枣泥与面糊拌匀，蒸25分钟。"),
            Recipe("银耳羹", "SOUP", "清甜", "FAMILY", "银耳(蔬菜) 10g、枸杞(水果) 10g、冰糖(佐料) 15g", "银耳泡发后小火炖1小时，加枸杞冰糖。"),
        )

        val MEAL_POOL = listOf(
            Recipe("西红柿炒鸡蛋", "WARM_VEGGIE", "酸甜", "FAMILY", "西红柿(蔬菜) 200g、鸡蛋(肉类) 2个、盐(佐料) 3g", "先炒蛋盛出，再炒西红柿，合炒出锅。"),
            Recipe("清蒸鲈鱼", "WARM_MEAT", "咸鲜", "CANTONESE", "鲈鱼(肉类) 1条、姜(佐料) 10g、蒸鱼豉油(佐料) 15ml", "鱼身划刀放姜片，蒸8分钟后淋豉油热油。"),
            Recipe("蒜蓉西兰花", "WARM_VEGGIE", "咸鲜", "FAMILY", "西兰花(蔬菜) 300g、蒜(佐料) 4瓣", "西兰花焯水，蒜末爆香后翻炒。"),
            Recipe("冬瓜排骨汤", "SOUP", "清淡", "FAMILY", "排骨(肉类) 300g、冬瓜(蔬菜) 400g、姜(佐料) 10g", "排骨焯水后炖40分钟，下冬瓜再炖15分钟。"),
            Recipe("土豆炖牛肉", "WARM_MEAT", "咸鲜", "DONGBEI", "牛肉(肉类) 400g、土豆(蔬菜) 300g、酱油(佐料) 15ml", "牛肉焯水炖1小时，加土豆炖至软烂。"),
            Recipe("麻婆豆腐", "WARM_VEGGIE", "微辣", "SICHUAN", "豆腐(其他) 400g、肉末(肉类) 50g、豆瓣酱(佐料) 15g", "肉末炒香加豆瓣酱，下豆腐烧5分钟勾芡。"),
            Recipe("白切鸡", "COLD_MEAT", "咸鲜", "CANTONESE", "鸡(肉类) 1只、姜(佐料) 20g、葱(蔬菜) 2根", "整鸡浸煮20分钟后过冰水，斩件配姜葱蘸料。"),
            Recipe("凉拌木耳", "COLD_VEGGIE", "酸爽", "FAMILY", "木耳(蔬菜) 20g、醋(佐料) 10ml、蒜(佐料) 2瓣", "木耳泡发焯水，加醋蒜拌匀。"),
            Recipe("香菇青菜", "WARM_VEGGIE", "清淡", "SHANGHAI", "青菜(蔬菜) 300g、香菇(蔬菜) 6朵", "香菇炒香后下青菜快炒。"),
            Recipe("杂粮米饭", "STAPLE", "清淡", "FAMILY", "大米(粮食) 150g、小米(粮食) 30g、糙米(粮食) 30g", "杂粮浸泡1小时后与大米同煮。"),
        )
    }
}
