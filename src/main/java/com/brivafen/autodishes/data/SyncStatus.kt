package com.brivafen.autodishes.data

/**
 * 同步状态 — 标记实体数据的同步状态。
 */
enum class SyncStatus {
    /**
     * Room stores these constants by name in each table's TEXT syncStatus column, so renaming one
     * breaks existing rows.
     */
    SYNCED,      // 已同步
    TO_UPLOAD,   // 待上传
    TO_DELETE    // 待删除
}
