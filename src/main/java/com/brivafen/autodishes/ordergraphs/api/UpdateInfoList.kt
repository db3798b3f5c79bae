/*
 * Wraps update stamps under info_list, the body pull sends and push returns.
 */
package com.brivafen.autodishes.ordergraphs.api

import com.google.gson.annotations.SerializedName

data class UpdateInfoList(
    @SerializedName("info_list") val infoList: List<UpdateInfo> = emptyList(),
)
