/*
 * Retrofit interface of suspend HTTP calls for the user account endpoints under users/. Every POST
 * sends one request object as its body, and the two GETs send none.
 */
package com.brivafen.autodishes.authgraphs.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthApiService {

    @POST("users/register")
    suspend fun register(@Body request: RegisterRequest): RegisterResponse

    @POST("users/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @POST("users/code-request")
    suspend fun requestValidationCode(@Body request: ValidationSMSRequest): ValidationSMSResponse

    /**
     * This call returns Unit, as do the four POSTs after it and userAlive, so success means the
     * call returned without throwing, and any response body is ignored.
     */
    @POST("users/reset-password")
    suspend fun resetPassword(@Body request: ResetPasswordRequest)

    @POST("users/change-password")
    suspend fun changePassword(@Body request: ChangePasswordRequest)

    @POST("users/delete-account")
    suspend fun deleteAccount(@Body request: DeleteUserRequest)

    @POST("users/update-family-name")
    suspend fun updateFamilyName(@Body request: UpdateFamilyNameRequest)

    @POST("users/update-phone-number")
    suspend fun updatePhoneNumber(@Body request: UpdatePhoneNumberRequest)

    @GET("users/alive")
    suspend fun userAlive()

    @GET("users/me")
    suspend fun getUserInfo(): UserInfoResponse

    /**
     * The response holds a new access token but no new refresh token.
     */
    @POST("users/refresh")
    suspend fun refreshToken(@Body request: RefreshTokenRequest): RefreshTokenResponse
}
