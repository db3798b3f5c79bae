/*
 * Wraps UpdateInfo entries under the JSON key info_list, empty by default.
 */
package com.brivafen.autodishes.dishgraphs.api

import com.google.gson.annotations.SerializedName

data class UpdateInfoList(
    @SerializedName("info_list")
    val infoList: List<UpdateInfo> = emptyList()
)
