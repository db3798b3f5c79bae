package com.brivafen.autodishes.utils

/**
 * Each value's ordinal follows declaration order, so reordering changes ordinals.
 */
enum class DialogType {
    SUCCESS, // 操作成功
    ERROR,   // 操作失败
    WARNING, // 警告
    LOADING, // 进行中
    INFO     // 普通提示
}
