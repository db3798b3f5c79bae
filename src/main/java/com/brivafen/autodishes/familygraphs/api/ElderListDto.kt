/*
 * Holds elder records under the elder_list key; it is the pull response and the push request body.
 */
package com.brivafen.autodishes.familygraphs.api

import com.google.gson.annotations.SerializedName

data class ElderListDto(
    @SerializedName("elder_list")
    val elderList: List<ElderDto> = emptyList()
)
