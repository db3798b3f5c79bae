/*
 * Retrofit endpoints: push posts full dishes and gets id and timestamp pairs back, while pull
 * posts such pairs and gets dishes back.
 */
package com.brivafen.autodishes.dishgraphs.api

import retrofit2.http.Body
import retrofit2.http.POST

interface DishApiService {
    @POST("dishes/push")
    suspend fun pushDishesToServer(@Body request: DishListDto): UpdateInfoList

    @POST("dishes/pull")
    suspend fun pullDishesFromServer(@Body request: UpdateInfoList): DishListDto
}
