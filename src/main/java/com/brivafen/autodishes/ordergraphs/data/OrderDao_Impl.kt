/*
 * Implements OrderDao on Room, storing Order rows in order_table for each user and tracking them
 * for sync. Writes go through an upsert adapter that pairs a ten-column INSERT with a full-column
 * UPDATE keyed by orderId. Reads prepare a statement, bind the arguments, map each row back into
 * an Order, and close the statement in a finally block even when mapping throws. One Converters
 * instance and the two private SyncStatus helpers translate meal type, ID lists and sync status to
 * and from TEXT, so writes and reads must use the same encodings. Deletion takes two steps:
 * softDeleteOrder flags a row and sets its status, and cleanDeletedOrders later removes flagged
 * rows whose status matches.
 */
package com.brivafen.autodishes.ordergraphs.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.brivafen.autodishes.data.Converters
import com.brivafen.autodishes.data.SyncStatus
import com.brivafen.autodishes.ordergraphs.api.UpdateInfo
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class OrderDao_Impl(
  __db: RoomDatabase,
) : OrderDao {
  /**
   * Database that every query and the change-tracking flow run against.
   */
  private val db: RoomDatabase

  /**
   * Shared by both write adapters and every row mapper, so a column written with fromMealType or
   * fromStringList is always read back with the matching toMealType or toStringList.
   */
  private val converters: Converters

  /**
   * Room's upsert tries the insert adapter first and, if that hits a uniqueness conflict, runs the
   * update adapter on the same entity.
   */
  private val __upsertAdapterOfOrder: EntityUpsertAdapter<Order>
  init {
    this.db = __db
    this.converters = Converters()
    this.__upsertAdapterOfOrder = EntityUpsertAdapter<Order>(object : EntityInsertAdapter<Order>() {
      // Column order here fixes the 1-based bind positions used in bind below, so the two must
      // change together.
      protected override fun createQuery(): String =
          "INSERT INTO `order_table` (`orderId`,`userId`,`mealType`,`mealTime`,`elderIds`,`dishIds`,`isDeleted`,`syncStatus`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Order) {
        statement.bindText(1, entity.orderId)
        statement.bindLong(2, entity.userId.toLong())
        statement.bindText(3, converters.fromMealType(entity.mealType))
        statement.bindText(4, entity.mealTime)
        statement.bindText(5, converters.fromStringList(entity.elderIds))
        statement.bindText(6, converters.fromStringList(entity.dishIds))
        // The Boolean is stored as the integer 1 or 0, which is why the queries below filter on
        // isDeleted = 0 or isDeleted = 1.
        val _tmp: Int = if (entity.isDeleted) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindText(8, __SyncStatus_enumToString(entity.syncStatus))
        statement.bindText(9, entity.createdAt)
        statement.bindText(10, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<Order>() {
      // Every column is overwritten, including createdAt, so an update replaces the whole stored
      // row with the passed entity.
      protected override fun createQuery(): String =
          "UPDATE `order_table` SET `orderId` = ?,`userId` = ?,`mealType` = ?,`mealTime` = ?,`elderIds` = ?,`dishIds` = ?,`isDeleted` = ?,`syncStatus` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `orderId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Order) {
        statement.bindText(1, entity.orderId)
        statement.bindLong(2, entity.userId.toLong())
        statement.bindText(3, converters.fromMealType(entity.mealType))
        statement.bindText(4, entity.mealTime)
        statement.bindText(5, converters.fromStringList(entity.elderIds))
        statement.bindText(6, converters.fromStringList(entity.dishIds))
        val _tmp: Int = if (entity.isDeleted) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindText(8, __SyncStatus_enumToString(entity.syncStatus))
        statement.bindText(9, entity.createdAt)
        statement.bindText(10, entity.updatedAt)
        // Position 11 is the WHERE key; binding the same orderId as position 1 leaves the primary
        // key unchanged.
        statement.bindText(11, entity.orderId)
      }
    })
  }

  /**
   * Despite the name, this inserts the order when its orderId is new and replaces every column
   * when it exists, inside a write transaction.
   */
  public override suspend fun updateOrder(order: Order): Unit = performSuspending(db, false, true) {
      _connection ->
    __upsertAdapterOfOrder.upsert(_connection, order)
  }

  public override fun getAllOrdersFlow(userId: Int): Flow<List<Order>> {
    // Soft-deleted rows are hidden here, and ordering by orderId compares text, so "10" sorts
    // before "9".
    val _sql: String = "SELECT * FROM order_table WHERE userId = ? AND isDeleted = 0 ORDER BY orderId ASC"
    // The flow re-runs this block when Room reports a change to order_table, so collectors get a
    // fresh full list after any write through this DAO.
    return createFlow(db, false, arrayOf("order_table")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId.toLong())
        // Columns are looked up by name because SELECT * gives no fixed positions; a missing
        // column throws instead of reading the wrong field.
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfMealType: Int = getColumnIndexOrThrow(_stmt, "mealType")
        val _columnIndexOfMealTime: Int = getColumnIndexOrThrow(_stmt, "mealTime")
        val _columnIndexOfElderIds: Int = getColumnIndexOrThrow(_stmt, "elderIds")
        val _columnIndexOfDishIds: Int = getColumnIndexOrThrow(_stmt, "dishIds")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<Order> = mutableListOf()
        // Each step() moves to the next row; an empty result leaves the list empty rather than
        // null.
        while (_stmt.step()) {
          val _item: Order
          val _tmpOrderId: String
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpMealType: MealType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfMealType)
          _tmpMealType = converters.toMealType(_tmp)
          val _tmpMealTime: String
          _tmpMealTime = _stmt.getText(_columnIndexOfMealTime)
          val _tmpElderIds: List<String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfElderIds)
          _tmpElderIds = converters.toStringList(_tmp_1)
          val _tmpDishIds: List<String>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfDishIds)
          _tmpDishIds = converters.toStringList(_tmp_2)
          val _tmpIsDeleted: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          // Any nonzero value reads as true, so a stored 2 becomes true and only 0 becomes false.
          _tmpIsDeleted = _tmp_3 != 0
          val _tmpSyncStatus: SyncStatus
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfSyncStatus)
          // Throws IllegalArgumentException for text that is not one of the three known names,
          // which fails this read.
          _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp_4)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          _item = Order(_tmpOrderId,_tmpUserId,_tmpMealType,_tmpMealTime,_tmpElderIds,_tmpDishIds,_tmpIsDeleted,_tmpSyncStatus,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns only the key and last-update text of each live order, for comparing against remote
   * versions without loading whole rows.
   */
  public override suspend fun getAllOrdersInfo(userId: Int): List<UpdateInfo> = performSuspending(db, true, false) {
      _connection ->
    val _sql: String = "SELECT orderId, updatedAt FROM order_table WHERE userId = ? AND isDeleted = 0"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, userId.toLong())
      val _result: MutableList<UpdateInfo> = mutableListOf()
      while (_stmt.step()) {
        val _item: UpdateInfo
        val _tmpOrderId: String
        // Fixed positions 0 and 1 are valid because the SELECT names exactly these two columns in
        // this order.
        _tmpOrderId = _stmt.getText(0)
        val _tmpUpdatedAt: String
        _tmpUpdatedAt = _stmt.getText(1)
        _item = UpdateInfo(_tmpOrderId,_tmpUpdatedAt)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Filters by orderId only, so it also returns soft-deleted rows and rows of any user; no match
   * gives null.
   */
  public override suspend fun getOrderById(orderId: String): Order? = performSuspending(db, true, false) {
      _connection ->
    val _sql: String = "SELECT * FROM order_table WHERE orderId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, orderId)
      val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
      val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
      val _columnIndexOfMealType: Int = getColumnIndexOrThrow(_stmt, "mealType")
      val _columnIndexOfMealTime: Int = getColumnIndexOrThrow(_stmt, "mealTime")
      val _columnIndexOfElderIds: Int = getColumnIndexOrThrow(_stmt, "elderIds")
      val _columnIndexOfDishIds: Int = getColumnIndexOrThrow(_stmt, "dishIds")
      val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
      val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _result: Order?
      if (_stmt.step()) {
        val _tmpOrderId: String
        _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
        val _tmpUserId: Int
        _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
        val _tmpMealType: MealType
        val _tmp: String
        _tmp = _stmt.getText(_columnIndexOfMealType)
        _tmpMealType = converters.toMealType(_tmp)
        val _tmpMealTime: String
        _tmpMealTime = _stmt.getText(_columnIndexOfMealTime)
        val _tmpElderIds: List<String>
        val _tmp_1: String
        _tmp_1 = _stmt.getText(_columnIndexOfElderIds)
        _tmpElderIds = converters.toStringList(_tmp_1)
        val _tmpDishIds: List<String>
        val _tmp_2: String
        _tmp_2 = _stmt.getText(_columnIndexOfDishIds)
        _tmpDishIds = converters.toStringList(_tmp_2)
        val _tmpIsDeleted: Boolean
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
        _tmpIsDeleted = _tmp_3 != 0
        val _tmpSyncStatus: SyncStatus
        val _tmp_4: String
        _tmp_4 = _stmt.getText(_columnIndexOfSyncStatus)
        _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp_4)
        val _tmpCreatedAt: String
        _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
        val _tmpUpdatedAt: String
        _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
        _result = Order(_tmpOrderId,_tmpUserId,_tmpMealType,_tmpMealTime,_tmpElderIds,_tmpDishIds,_tmpIsDeleted,_tmpSyncStatus,_tmpCreatedAt,_tmpUpdatedAt)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns every row of the user whose status differs from the given one, soft-deleted rows
   * included; for example, passing SYNCED yields both TO_UPLOAD and TO_DELETE rows.
   */
  public override suspend fun getNeedSyncOrders(userId: Int, syncedStatus: SyncStatus): List<Order> =
      performSuspending(db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM order_table WHERE syncStatus != ? AND userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The status is bound as its name, matching how the adapters store it.
      _stmt.bindText(_argIndex, __SyncStatus_enumToString(syncedStatus))
      _argIndex = 2
      _stmt.bindLong(_argIndex, userId.toLong())
      val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
      val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
      val _columnIndexOfMealType: Int = getColumnIndexOrThrow(_stmt, "mealType")
      val _columnIndexOfMealTime: Int = getColumnIndexOrThrow(_stmt, "mealTime")
      val _columnIndexOfElderIds: Int = getColumnIndexOrThrow(_stmt, "elderIds")
      val _columnIndexOfDishIds: Int = getColumnIndexOrThrow(_stmt, "dishIds")
      val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
      val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _result: MutableList<Order> = mutableListOf()
      while (_stmt.step()) {
        val _item: Order
        val _tmpOrderId: String
        _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
        val _tmpUserId: Int
        _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
        val _tmpMealType: MealType
        val _tmp: String
        _tmp = _stmt.getText(_columnIndexOfMealType)
        _tmpMealType = converters.toMealType(_tmp)
        val _tmpMealTime: String
        _tmpMealTime = _stmt.getText(_columnIndexOfMealTime)
        val _tmpElderIds: List<String>
        val _tmp_1: String
        _tmp_1 = _stmt.getText(_columnIndexOfElderIds)
        _tmpElderIds = converters.toStringList(_tmp_1)
        val _tmpDishIds: List<String>
        val _tmp_2: String
        _tmp_2 = _stmt.getText(_columnIndexOfDishIds)
        _tmpDishIds = converters.toStringList(_tmp_2)
        val _tmpIsDeleted: Boolean
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
        _tmpIsDeleted = _tmp_3 != 0
        val _tmpSyncStatus: SyncStatus
        val _tmp_4: String
        _tmp_4 = _stmt.getText(_columnIndexOfSyncStatus)
        _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp_4)
        val _tmpCreatedAt: String
        _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
        val _tmpUpdatedAt: String
        _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
        _item = Order(_tmpOrderId,_tmpUserId,_tmpMealType,_tmpMealTime,_tmpElderIds,_tmpDishIds,_tmpIsDeleted,_tmpSyncStatus,_tmpCreatedAt,_tmpUpdatedAt)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Only flags the row and sets its status to the value passed; the row stays until
   * cleanDeletedOrders removes it, and an unknown orderId changes nothing without error.
   */
  public override suspend fun softDeleteOrder(orderId: String, syncedStatus: SyncStatus): Unit =
      performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE order_table SET isDeleted = 1, syncStatus = ? WHERE orderId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, __SyncStatus_enumToString(syncedStatus))
      _argIndex = 2
      _stmt.bindText(_argIndex, orderId)
      // A single step executes the UPDATE; no rows are returned.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Physically removes only rows of this user that are both soft-deleted and in the given status,
   * so flagged rows in any other status survive.
   */
  public override suspend fun cleanDeletedOrders(userId: Int, syncedStatus: SyncStatus): Unit =
      performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM order_table WHERE isDeleted = 1 AND syncStatus = ? AND userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, __SyncStatus_enumToString(syncedStatus))
      _argIndex = 2
      _stmt.bindLong(_argIndex, userId.toLong())
      // Runs the DELETE inside the write transaction opened by performSuspending.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Stores each status as its constant name; the exhaustive when requires a branch here for every
   * SyncStatus constant.
   */
  private fun __SyncStatus_enumToString(_value: SyncStatus): String = when (_value) {
    SyncStatus.SYNCED -> "SYNCED"
    SyncStatus.TO_UPLOAD -> "TO_UPLOAD"
    SyncStatus.TO_DELETE -> "TO_DELETE"
  }

  /**
   * The inverse of __SyncStatus_enumToString; any new SyncStatus constant needs a matching branch
   * here, or rows holding it throw on read.
   */
  private fun __SyncStatus_stringToEnum(_value: String): SyncStatus = when (_value) {
    "SYNCED" -> SyncStatus.SYNCED
    "TO_UPLOAD" -> SyncStatus.TO_UPLOAD
    "TO_DELETE" -> SyncStatus.TO_DELETE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Empty because this class builds its own Converters in init instead of receiving one.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
