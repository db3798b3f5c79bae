/*
 * Keeps the session's credentials and the signed-in user's profile. The access token lives only in
 * memory, while the refresh token and the profile fields are persisted in the Preferences
 * DataStore. init must run first, because every other method goes through appContext; it blocks
 * the calling thread to load the refresh-token flag and the stored profile. Profile changes are
 * written to the store first and then mirrored into a StateFlow that observers collect.
 */
package com.brivafen.autodishes.api

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

// The app's one Preferences DataStore, created once per process
private val Context.preferencesStore: DataStore<Preferences> by preferencesDataStore(name = "autodishes")

/**
 * Returns the single delegated store, so every caller edits and reads the same DataStore instance.
 */
fun Context.getDataStore(): DataStore<Preferences> = preferencesStore

object TokenManager {
    private lateinit var appContext: Context
    /**
     * Never persisted, so after a process restart it stays null until saveAccessToken is called
     * again.
     */
    private var inMemoryAccessToken: String? = null
    /**
     * Lets callers check for a refresh token without a suspend read. It is true until init reads
     * storage, then set true by saveRefreshToken and false by clearAll.
     */
    var hasRefreshToken = true

    private val LOGIN_USER_ID_KEY = intPreferencesKey("login_user_id")
    private val REFRESH_TOKEN_KEY = stringPreferencesKey("refresh_token")
    private val LOGIN_USERNAME_KEY = stringPreferencesKey("login_username")
    private val LOGIN_FAMILY_NAME_KEY = stringPreferencesKey("login_family_name")
    private val LOGIN_PHONE_NUMBER_KEY = stringPreferencesKey("login_phone_number")
    private val LOGIN_REGISTRY_TIME = stringPreferencesKey("login_registry_time")

    /**
     * appContext is assigned before the runBlocking reads because both reads depend on it.
     * Touching any storage method before init throws, since appContext is lateinit.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        // 读取一下是否有 refreshToken ，用于控制是否需要登录
        hasRefreshToken = runBlocking { !getRefreshToken().isNullOrBlank() }
        // 读取一下之前登录的用户, 没有则置空
        _userProfile.value = runBlocking { getLoginUser() }
    }

    fun saveAccessToken(accessToken: String) {
        Log.d("TokenManager", "saveAccessToken")
        inMemoryAccessToken = accessToken
    }

    fun getAccessToken(): String? {
        Log.d("TokenManager", "getAccessToken")
        return inMemoryAccessToken
    }

    fun clearAccessToken() {
        Log.d("TokenManager", "clear AccessToken")
        inMemoryAccessToken = null
    }

    suspend fun saveRefreshToken(refreshToken: String) {
        Log.d("TokenManager", "saveRefreshToken")
        appContext.getDataStore().edit { preferences ->
            preferences[REFRESH_TOKEN_KEY] = refreshToken
        }
        // Set only after edit returns, so if the write throws, the flag keeps its previous value.
        hasRefreshToken = true
    }

    /**
     * Takes one snapshot with first() rather than observing. It yields null if no token was ever
     * saved or after clearAll removed it.
     */
    suspend fun getRefreshToken(): String? =
        appContext.getDataStore().data.map { preferences ->
            preferences[REFRESH_TOKEN_KEY]
        }.first().also {
            Log.d("TokenManager", "getRefreshToken")
        }

    /**
     * Holds UserProfile defaults until init replaces them with the stored user.
     */
    private val _userProfile = MutableStateFlow(UserProfile())
    val userProfile: StateFlow<UserProfile> = _userProfile.asStateFlow()

    suspend fun saveLoginUser(userProfile: UserProfile) {
        Log.d("TokenManager", "save user ${userProfile.username}")
        appContext.getDataStore().edit { preferences ->
            preferences[LOGIN_USER_ID_KEY] = userProfile.userId
            preferences[LOGIN_USERNAME_KEY] = userProfile.username
            preferences[LOGIN_FAMILY_NAME_KEY] = userProfile.familyName
            preferences[LOGIN_PHONE_NUMBER_KEY] = userProfile.phoneNumber
            preferences[LOGIN_REGISTRY_TIME] = userProfile.registryTime
        }
        // Published only after the write succeeds, so collectors see a profile the store already
        // holds.
        _userProfile.value = userProfile
    }

    suspend fun updatePhoneNumber(phoneNumber: String) {
        Log.d("TokenManager", "update phone number $phoneNumber")
        appContext.getDataStore().edit { preferences ->
            preferences[LOGIN_PHONE_NUMBER_KEY] = phoneNumber
        }
        // copy keeps the other in-memory fields, matching the single key rewritten above.
        _userProfile.value = _userProfile.value.copy(phoneNumber = phoneNumber)
    }

    suspend fun updateFamilyName(familyName: String) {
        Log.d("TokenManager", "update family name $familyName")
        appContext.getDataStore().edit { preferences ->
            preferences[LOGIN_FAMILY_NAME_KEY] = familyName
        }
        _userProfile.value = _userProfile.value.copy(familyName = familyName)
    }

    /**
     * Each missing key falls back to 0 for the id or an empty string for text fields. With nothing
     * stored, the result is a profile built from those fallbacks.
     */
    suspend fun getLoginUser(): UserProfile {
        val preferences = appContext.getDataStore().data.first()
        val userId = preferences[LOGIN_USER_ID_KEY] ?: 0
        val username = preferences[LOGIN_USERNAME_KEY] ?: ""
        val familyName = preferences[LOGIN_FAMILY_NAME_KEY] ?: ""
        val phoneNumber = preferences[LOGIN_PHONE_NUMBER_KEY] ?: ""
        val registryTime = preferences[LOGIN_REGISTRY_TIME] ?: ""
        return UserProfile(userId, username, familyName, phoneNumber, registryTime).also {
            Log.d("TokenManager", "load user ${it.username}")
        }
    }

    /**
     * Memory state is reset before storage. The username and user id keys are not removed, so a
     * later getLoginUser still returns them.
     */
    suspend fun clearAll() {
        Log.d("TokenManager", ">>>>>> clear all !!!!!!!")
        clearAccessToken()
        hasRefreshToken = false
        val username = _userProfile.value.username
        // Only the username carries over; every other field takes the UserProfile default.
        _userProfile.value = UserProfile(username = username)
        appContext.getDataStore().edit { preferences ->
            preferences.remove(REFRESH_TOKEN_KEY)
            preferences.remove(LOGIN_PHONE_NUMBER_KEY)
            preferences.remove(LOGIN_FAMILY_NAME_KEY)
            preferences.remove(LOGIN_REGISTRY_TIME)
        }
    }
}
