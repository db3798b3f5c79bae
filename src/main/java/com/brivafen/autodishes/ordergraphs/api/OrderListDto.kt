/*
 * Wraps orders under the order_list key and defaults to an empty list.
 */
package com.brivafen.autodishes.ordergraphs.api

import com.google.gson.annotations.SerializedName

data class OrderListDto(
    @SerializedName("order_list") val orderList: List<OrderDto> = emptyList(),
)
