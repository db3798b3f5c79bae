/*
 * Keeps the signed-in user's family members in a local database and exchanges changes with a
 * server. The elders flow follows the user profile and re-queries the DAO whenever a nonzero user
 * id appears. Add, update and remove change local rows and mark them for upload, and duplicate
 * checks use that in-memory snapshot. A sync pushes pending rows, stamps the acknowledged ones
 * with server times, sends every local id and time to pull server copies, then cleans up deleted
 * rows. The init block starts this sync each time the profile changes.
 */
package com.brivafen.autodishes.familygraphs.data

import android.util.Log
import com.brivafen.autodishes.api.ResultWrapper
import com.brivafen.autodishes.api.RetrofitClient
import com.brivafen.autodishes.api.TokenManager
import com.brivafen.autodishes.api.UserProfile
import com.brivafen.autodishes.api.safeApiCall
import com.brivafen.autodishes.data.SyncStatus
import com.brivafen.autodishes.familygraphs.api.ElderDto
import com.brivafen.autodishes.familygraphs.api.ElderListDto
import com.brivafen.autodishes.familygraphs.api.UpdateInfo
import com.brivafen.autodishes.familygraphs.api.UpdateInfoList
import com.brivafen.autodishes.utils.getCurrentUtcTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 这是 根族成员 数据仓库。它可以独立于任何 ViewModel 使用。
 * 它负责：家族成员的【增删查改】和【数据同步】到服务器。
 */
class FamilyRepository(private val elderDao: ElderDao) {

    // 协程作用域，用于在后台线程执行同步操作
    private val ioScope = CoroutineScope(Dispatchers.IO)

    // 用户信息的唯一数据来源
    val currentUserProfile: StateFlow<UserProfile> = TokenManager.userProfile

    /**
     * 【数据流】这是家族成员列表的事实来源。
     * 它监听着 TokenManager 中用户信息的变化。
     * 一旦用户ID有效（不为0），它就会从数据库中获取该用户的所有家族成员，并用 Flow 持续提供最新的数据。
     */
    val elders: StateFlow<List<Elder>> = currentUserProfile
        .filter { it.userId != 0 }
        .distinctUntilChanged()
        .flatMapLatest { profile -> elderDao.getAllEldersFlow(profile.userId) }
        .stateIn(
            scope = CoroutineScope(Dispatchers.IO),
            started = SharingStarted.Eagerly,
            initialValue = emptyList()
        )

    /**
     * The collector runs each sync to completion before it handles the next profile value, so
     * profile changes that arrive during a sync are merged into the latest one.
     */
    init {
        // 仓库初始化时，启动数据同步监听
        ioScope.launch {
            // 监听用户信息变化，一旦用户登录，就立即同步家族成员数据
            currentUserProfile.collect { _ ->
                if (currentUserProfile.value.userId != 0) {
                    syncElderWithServer()
                }
            }
        }
    }

    /**
     * 添加一个新的 根族成员 到本地数据库
     */
    suspend fun addElder(elder: Elder): Boolean {
        // The duplicate check below reads elders.value, the cached snapshot, not the database, so
        // a member not yet emitted by the flow is not found.
        Log.d("FamilyRepo", "addElder called: ${elder.elderId}")

        // 检查是否存在，ID 必须不同
        val existingFamilyMember = getElderById(elder.elderId)
        if (existingFamilyMember == null) { // ID 不同，可以插入
            Log.d("FamilyRepo", "addElder: No existing. ${elder.elderId}")
            val userId = currentUserProfile.value.userId
            // The given elderId is only used for the duplicate check; the stored id comes from the
            // clock, so a clock of 42 ms gives "member_42" and two adds in the same millisecond
            // share an id.
            val newFamilyMember = elder.copy(elderId = "member_${System.currentTimeMillis()}",
                userId = userId, syncStatus = SyncStatus.TO_UPLOAD,
                createdAt = getCurrentUtcTime(), updatedAt = getCurrentUtcTime())
            elderDao.updateElder(newFamilyMember)
        }
        return existingFamilyMember == null // 返回 true 如果成功添加了，否则 false
    }

    /**
     * 删除指定的家族成员
     */
    suspend fun removeElder(elderId: String): Boolean {
        // The lookup uses the same cached snapshot as addElder, so this returns false for a member
        // the flow has not emitted yet.
        val member = getElderById(elderId)
        if (member != null) {
            elderDao.softDeleteElder(elderId) // 软删除
        }
        return member != null // 返回 true 如果找到了并删除了，否则 false
    }

    /**
     * 更新一个已存在的 根族成员 信息
     */
    suspend fun updateElder(updatedElder: Elder) {
        // Setting TO_UPLOAD is what makes the next sync push this row; updatedAt is left as passed
        // in until the server's time is written back after the push.
        val updatedElderRecord = updatedElder.copy(syncStatus = SyncStatus.TO_UPLOAD)
        elderDao.updateElder(updatedElderRecord)
    }

    /**
     * 从当前的成员列表中按 ID 查找
     */
    fun getElderById(elderId: String): Elder? {
        return elders.value.find { it.elderId == elderId }
    }

    // ----------------------------------------------------------------------------------
    // 根族成员 同步
    // ----------------------------------------------------------------------------------
    /**
     * [网络] 与服务器同步 根族成员 信息（增量同步）
     */
    suspend fun syncElderWithServer() {

        val userId = currentUserProfile.value.userId
        // User id 0 means no one is signed in, so nothing is read or sent.
        if (userId == 0) return
        Log.d("FamilyRepo", "准备同步家庭成员数据到服务器, for user: $userId")

        // 查找本地需要更新的家庭成员数据
        val localElders = elderDao.getNeedSyncElders(userId)
        if (localElders.isEmpty()) {
            Log.d("FamilyRepo", "没有需要同步的本地家庭成员数据, for user: $userId")
        } else {
            Log.d("FamilyRepo", "开始同步家庭成员数据到服务器, 共 ${localElders.size} 条")
            // 同步本地需要更新的家庭成员数据到服务器
            val updateInfos: List<UpdateInfo> = pushEldersToServer(localElders)

            // 根据服务器返回的成员Id和更新时间戳更新本地数据
            updateInfos.forEach { data ->
                val elder = elderDao.getElderById(data.elderId)
                if (elder == null) {
                    Log.d("FamilyRepo", "无法找到家庭成员：${data.elderId}")
                } else {
                    // Only ids the server returns become SYNCED with the server's timestamp. If
                    // the push fails it returns an empty list, so every pending row keeps its
                    // status and is sent again on the next sync.
                    val updatedElder = elder.copy(syncStatus = SyncStatus.SYNCED, updatedAt = data.updatedAt)
                    elderDao.updateElder(updatedElder)
                    Log.d("FamilyRepo", "家庭成员更新成功->: ${elder.name} >>> ${elder.elderId} >>> ${updatedElder.updatedAt}。")
                }
            }
            Log.d("FamilyRepo", "完成同步家庭成员数据到服务器, for user: $userId")
        }

        // 同步本地家庭成员信息和服务器做对比，拉取服务器新推送的数据到本地
        Log.d("FamilyRepo", "准备拉取家庭成员数据到本地, for user: $userId")
        // This list is read after the push results are written back, so it already carries the
        // server timestamps for the rows just uploaded.
        val updateInfoList: List<UpdateInfo> = elderDao.getAllEldersInfo(userId)
        Log.d("FamilyRepo", "向服务器发送 ${updateInfoList.size} 条成员数据。")
        updateInfoList.forEach { t ->
            Log.d("FamilyRepo", "  - 发送成员数据: ${t.elderId} >>> ${t.updatedAt}")
        }
        val elderList = pullEldersFromServer(updateInfoList)
        Log.d("FamilyRepo", "服务器返回 ${elderList.size} 条成员数据。")
        // Each server copy is written over the local row with the same id, which replaces any
        // local edits made to it since this sync started.
        elderList.forEach { elder ->
            elderDao.updateElder(elder)
            Log.d("FamilyRepo", "家庭成员更新成功<-: ${elder.name} >>> ${elder.elderId} >>> ${elder.updatedAt}。")
        }
        Log.d("FamilyRepo", "完成拉取家庭成员数据到本地, for user: $userId")

        // 清理本地已删除的数据
        elderDao.cleanDeletedElders(userId)
        Log.d("FamilyRepo", "家庭成员 本地数据清理完成。")
    }

    /**
     * 批量上传家庭成员数据到服务器
     */
    private suspend fun pushEldersToServer(localElders: List<Elder>): List<UpdateInfo> {
        // 同步本地需要更新的家庭成员数据到服务器
        val eldersRequest = ElderListDto(localElders.map { ElderDto(it) })

        // 通过 RetrofitClient.elderApiService 上传
        val response = safeApiCall {
            RetrofitClient.elderApiService.pushEldersToServer(eldersRequest)
        }
        // Both branches end in a return of the server list or an empty list, so a failure never
        // throws out of sync.
        when (response) {
            is ResultWrapper.Success -> {
                // 返回成员Id和更新时间戳
                return response.data.infoList
            }
            is ResultWrapper.Error -> {
                Log.e("FamilyRepo", "家庭成员 批量上传失败。 错误码: ${response.apiError.statusCode}, 错误信息: ${response.apiError.message}")
            }
        }
        return emptyList()
    }

    /**
     * 批量下载家庭成员数据
     */
    private suspend fun pullEldersFromServer(pullList: List<UpdateInfo>): List<Elder> {
        //需要用的用户ID
        val userId = currentUserProfile.value.userId
        val requestDto = UpdateInfoList(pullList)
        val response = safeApiCall {
            RetrofitClient.elderApiService.pullEldersFromServer(requestDto)
        }
        when (response) {
            is ResultWrapper.Success -> {
                val serverElders = response.data.elderList
                // 转换为本地Elder实体
                return serverElders.map { Elder(userId, it) }
            }
            is ResultWrapper.Error -> {
                Log.e("FamilyRepo", "家庭成员 批量下载失败。 错误码: ${response.apiError.statusCode}, 错误信息: ${response.apiError.message}")
            }
        }
        return emptyList()
    }
}
