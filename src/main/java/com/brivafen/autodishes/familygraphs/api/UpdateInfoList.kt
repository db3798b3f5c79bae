/*
 * Holds update stamps under the info_list key; it is the pull request body and the push response.
 */
package com.brivafen.autodishes.familygraphs.api

import com.google.gson.annotations.SerializedName

data class UpdateInfoList(
    @SerializedName("info_list")
    val infoList: List<UpdateInfo> = emptyList()
)
