/*
 * Retrofit suspend POST calls. Push sends orders and gets back id/update-time pairs. Pull sends
 * those pairs and gets orders. Chat returns dishes.
 */
package com.brivafen.autodishes.ordergraphs.api

import com.brivafen.autodishes.dishgraphs.api.DishListDto
import retrofit2.http.Body
import retrofit2.http.POST

interface OrderApiService {
    @POST("orders/push")
    suspend fun pushOrdersToServer(@Body orders: OrderListDto): UpdateInfoList

    @POST("orders/pull")
    suspend fun pullOrdersFromServer(@Body requestInfo: UpdateInfoList): OrderListDto

    @POST("aichats/chat")
    suspend fun getAIDishes(@Body request: AiChefRequest): DishListDto
}
