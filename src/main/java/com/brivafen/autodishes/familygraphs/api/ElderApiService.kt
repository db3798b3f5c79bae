/*
 * Retrofit sync endpoints: pull posts elder ids with their update times and gets elder records
 * back, while push posts records and gets ids with times back.
 */
package com.brivafen.autodishes.familygraphs.api

import retrofit2.http.Body
import retrofit2.http.POST

interface ElderApiService {
    @POST("elders/pull")
    suspend fun pullEldersFromServer(@Body request: UpdateInfoList): ElderListDto

    @POST("elders/push")
    suspend fun pushEldersToServer(@Body request: ElderListDto): UpdateInfoList
}
