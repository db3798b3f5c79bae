/*
 * Maps dish rows in the SQLite table `dish` to and from `Dish` objects, and adds the sync
 * bookkeeping used to track local changes for one user. Writes go through the upsert adapter built
 * in `init` or through single UPDATE and DELETE statements. Reads prepare a statement, bind its
 * arguments, step through the rows, rebuild each `Dish` column by column and close the statement
 * in `finally`. Enum, cuisine and ingredient columns go through the shared `converters` instance,
 * and sync status goes through the two private string mappers at the end. The intended sync cycle
 * marks rows with a status, reads them back with `getNeedSyncDishes`, and purges soft-deleted rows
 * with `cleanDeletedDishes`.
 */
package com.brivafen.autodishes.dishgraphs.data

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
import com.brivafen.autodishes.dishgraphs.api.UpdateInfo

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class DishDao_Impl(
  private val __db: RoomDatabase,
) : DishDao {
  /**
   * One instance serves every bind and read below, so the dish type, cuisine and ingredient
   * columns are always encoded and decoded the same way.
   */
  private val converters: Converters = Converters()


  /**
   * It is assigned once in `init` and holds both the INSERT and the UPDATE adapter, so
   * `updateDish` can insert a new dish or overwrite an existing one in a single call.
   */
  private val __upsertAdapterOfDish: EntityUpsertAdapter<Dish>

  init {
    
    // Room's upsert runs the insert adapter first. If that insert hits a uniqueness conflict, it
    // runs the update adapter instead. Both adapters must bind the same columns in the same order
    // as their SQL.
    this.__upsertAdapterOfDish = EntityUpsertAdapter<Dish>(object : EntityInsertAdapter<Dish>() {
    // The fourteen placeholders follow the column list in order, and `bind` below fills slots 1 to
    // 14 to match. Adding a column to `Dish` means changing this list and the bind order together.
    protected override fun createQuery(): String = "INSERT INTO `dish` (`dishId`,`userId`,`name`,`taste`,`type`,`cuisine`,`ingredients`,`recipe`,`favoriteLevel`,`comments`,`isDeleted`,`syncStatus`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: Dish) {
        statement.bindText(1, entity.dishId)
        statement.bindLong(2, entity.userId.toLong())
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.taste)
        // The three converted columns are stored as text. Their exact encoding is whatever
        // `Converters` produces, and the readers rely on the matching `to...` methods to reverse
        // it.
        statement.bindText(5, converters.fromDishType(entity.type))
        statement.bindText(6, converters.fromCuisineType(entity.cuisine))
        statement.bindText(7, converters.fromIngredientsList(entity.ingredients))
        statement.bindText(8, entity.recipe)
        statement.bindLong(9, entity.favoriteLevel.toLong())
        statement.bindText(10, entity.comments)
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The readers treat any
        // nonzero value as true.
        val _tmp: Int = if (entity.isDeleted) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        statement.bindText(12, __SyncStatus_enumToString(entity.syncStatus))
        statement.bindText(13, entity.createdAt)
        statement.bindText(14, entity.updatedAt)
      }

    }, object : EntityDeleteOrUpdateAdapter<Dish>() {
    // The statement rewrites every column, including `dishId` itself, for the row matched by the
    // fifteenth placeholder.
    protected override fun createQuery(): String = "UPDATE `dish` SET `dishId` = ?,`userId` = ?,`name` = ?,`taste` = ?,`type` = ?,`cuisine` = ?,`ingredients` = ?,`recipe` = ?,`favoriteLevel` = ?,`comments` = ?,`isDeleted` = ?,`syncStatus` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `dishId` = ?"

    // Slots 1 to 14 repeat the insert binding. Slot 15 feeds the WHERE clause.
    protected override fun bind(statement: SQLiteStatement, entity: Dish) {
        statement.bindText(1, entity.dishId)
        statement.bindLong(2, entity.userId.toLong())
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.taste)
        statement.bindText(5, converters.fromDishType(entity.type))
        statement.bindText(6, converters.fromCuisineType(entity.cuisine))
        statement.bindText(7, converters.fromIngredientsList(entity.ingredients))
        statement.bindText(8, entity.recipe)
        statement.bindLong(9, entity.favoriteLevel.toLong())
        statement.bindText(10, entity.comments)
        val _tmp: Int = if (entity.isDeleted) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        statement.bindText(12, __SyncStatus_enumToString(entity.syncStatus))
        statement.bindText(13, entity.createdAt)
        statement.bindText(14, entity.updatedAt)
        // This binds the same `dishId` as slot 1, so the key is written back unchanged. For
        // example, a Dish with id "a" updates the row whose dishId is "a".
        statement.bindText(15, entity.dishId)
      }

    })
  }

  /**
   * The call runs as a write (`false` is the read-only flag) inside a transaction (`true`), so the
   * insert attempt and its update fallback commit together.
   */
  public override suspend fun updateDish(dish: Dish): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfDish.upsert(_connection, dish)
  }

  /**
   * This returns a cold Flow. `createFlow` runs the block on collection and again each time the
   * `dish` table is invalidated by a write, emitting a fresh list each time.
   */
  public override fun getAllDishesFlow(userId: Int): Flow<List<Dish>> {
    // Soft-deleted rows (isDeleted = 1) are hidden here, and ordering by dishId keeps the emitted
    // list order stable between emissions.
    val _sql: String = "SELECT * FROM dish WHERE userId = ? AND isDeleted = 0 ORDER BY dishId ASC"
    // The table list tells Room which invalidations should re-run the query. A write to any other
    // table does not trigger a new emission.
    return createFlow(__db, false, arrayOf("dish")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId.toLong())
        // Columns are looked up by name because of `SELECT *`, and a missing column throws rather
        // than reading the wrong slot.
        val _columnIndexOfDishId: Int = getColumnIndexOrThrow(_stmt, "dishId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTaste: Int = getColumnIndexOrThrow(_stmt, "taste")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCuisine: Int = getColumnIndexOrThrow(_stmt, "cuisine")
        val _columnIndexOfIngredients: Int = getColumnIndexOrThrow(_stmt, "ingredients")
        val _columnIndexOfRecipe: Int = getColumnIndexOrThrow(_stmt, "recipe")
        val _columnIndexOfFavoriteLevel: Int = getColumnIndexOrThrow(_stmt, "favoriteLevel")
        val _columnIndexOfComments: Int = getColumnIndexOrThrow(_stmt, "comments")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // If no rows match, the loop never runs and an empty list is emitted rather than null.
        val _result: MutableList<Dish> = mutableListOf()
        while (_stmt.step()) {
          val _item: Dish
          val _tmpDishId: String
          _tmpDishId = _stmt.getText(_columnIndexOfDishId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpTaste: String
          _tmpTaste = _stmt.getText(_columnIndexOfTaste)
          val _tmpType: DishType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          // This and the next two conversions may throw on text they cannot parse, which aborts
          // the whole query and not just this row.
          _tmpType = converters.toDishType(_tmp)
          val _tmpCuisine: CuisineType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfCuisine)
          _tmpCuisine = converters.toCuisineType(_tmp_1)
          val _tmpIngredients: List<Ingredient>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfIngredients)
          _tmpIngredients = converters.toIngredientsList(_tmp_2)
          val _tmpRecipe: String
          _tmpRecipe = _stmt.getText(_columnIndexOfRecipe)
          val _tmpFavoriteLevel: Int
          _tmpFavoriteLevel = _stmt.getLong(_columnIndexOfFavoriteLevel).toInt()
          val _tmpComments: String
          _tmpComments = _stmt.getText(_columnIndexOfComments)
          val _tmpIsDeleted: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          // The number is read as an integer and compared with zero, matching the 1/0 binding used
          // on write.
          _tmpIsDeleted = _tmp_3 != 0
          val _tmpSyncStatus: SyncStatus
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfSyncStatus)
          // An unknown status string throws `IllegalArgumentException` from the mapper below and
          // fails the read.
          _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp_4)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          _item =
              Dish(_tmpDishId,_tmpUserId,_tmpName,_tmpTaste,_tmpType,_tmpCuisine,_tmpIngredients,_tmpRecipe,_tmpFavoriteLevel,_tmpComments,_tmpIsDeleted,_tmpSyncStatus,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in `finally` releases the prepared statement even when a conversion throws
        // partway through the rows.
        _stmt.close()
      }
    }
  }

  /**
   * Only id and timestamp pairs are read, for comparing local versions without loading full
   * dishes. Soft-deleted rows are left out.
   */
  public override suspend fun getAllDishesInfo(userId: Int): List<UpdateInfo> {
    val _sql: String = "SELECT dishId, updatedAt FROM dish WHERE userId = ? AND isDeleted = 0"
    // The flags mean read-only (`true`) and no transaction (`false`), the same as the other
    // single-query reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId.toLong())
        val _result: MutableList<UpdateInfo> = mutableListOf()
        while (_stmt.step()) {
          val _item: UpdateInfo
          val _tmpDishId: String
          // Columns are read by position because the SELECT names exactly two columns: index 0 is
          // dishId and index 1 is updatedAt. Reordering the SELECT would swap them.
          _tmpDishId = _stmt.getText(0)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(1)
          _item = UpdateInfo(_tmpDishId,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row whatever its isDeleted flag, so callers can receive a soft-deleted dish. It
   * returns null when nothing matches.
   */
  public override suspend fun getDishById(dishId: String): Dish? {
    val _sql: String = "SELECT * FROM dish WHERE dishId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, dishId)
        val _columnIndexOfDishId: Int = getColumnIndexOrThrow(_stmt, "dishId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTaste: Int = getColumnIndexOrThrow(_stmt, "taste")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCuisine: Int = getColumnIndexOrThrow(_stmt, "cuisine")
        val _columnIndexOfIngredients: Int = getColumnIndexOrThrow(_stmt, "ingredients")
        val _columnIndexOfRecipe: Int = getColumnIndexOrThrow(_stmt, "recipe")
        val _columnIndexOfFavoriteLevel: Int = getColumnIndexOrThrow(_stmt, "favoriteLevel")
        val _columnIndexOfComments: Int = getColumnIndexOrThrow(_stmt, "comments")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: Dish?
        if (_stmt.step()) {
          val _tmpDishId: String
          _tmpDishId = _stmt.getText(_columnIndexOfDishId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpTaste: String
          _tmpTaste = _stmt.getText(_columnIndexOfTaste)
          val _tmpType: DishType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = converters.toDishType(_tmp)
          val _tmpCuisine: CuisineType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfCuisine)
          _tmpCuisine = converters.toCuisineType(_tmp_1)
          val _tmpIngredients: List<Ingredient>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfIngredients)
          _tmpIngredients = converters.toIngredientsList(_tmp_2)
          val _tmpRecipe: String
          _tmpRecipe = _stmt.getText(_columnIndexOfRecipe)
          val _tmpFavoriteLevel: Int
          _tmpFavoriteLevel = _stmt.getLong(_columnIndexOfFavoriteLevel).toInt()
          val _tmpComments: String
          _tmpComments = _stmt.getText(_columnIndexOfComments)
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
          _result =
              Dish(_tmpDishId,_tmpUserId,_tmpName,_tmpTaste,_tmpType,_tmpCuisine,_tmpIngredients,_tmpRecipe,_tmpFavoriteLevel,_tmpComments,_tmpIsDeleted,_tmpSyncStatus,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          // Reached only when `step()` finds no row.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Selects every row of the user whose status differs from the one passed in. For example, with
   * SYNCED passed, it returns all TO_UPLOAD and TO_DELETE rows.
   */
  public override suspend fun getNeedSyncDishes(userId: Int, syncedStatus: SyncStatus):
      List<Dish> {
    // There is no isDeleted filter, so soft-deleted dishes are included and their removal can be
    // picked up too.
    val _sql: String = "SELECT * FROM dish WHERE syncStatus != ? AND userId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders bind in SQL order: the status text goes into slot 1 and the user id into
        // slot 2.
        _stmt.bindText(_argIndex, __SyncStatus_enumToString(syncedStatus))
        _argIndex = 2
        _stmt.bindLong(_argIndex, userId.toLong())
        val _columnIndexOfDishId: Int = getColumnIndexOrThrow(_stmt, "dishId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTaste: Int = getColumnIndexOrThrow(_stmt, "taste")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCuisine: Int = getColumnIndexOrThrow(_stmt, "cuisine")
        val _columnIndexOfIngredients: Int = getColumnIndexOrThrow(_stmt, "ingredients")
        val _columnIndexOfRecipe: Int = getColumnIndexOrThrow(_stmt, "recipe")
        val _columnIndexOfFavoriteLevel: Int = getColumnIndexOrThrow(_stmt, "favoriteLevel")
        val _columnIndexOfComments: Int = getColumnIndexOrThrow(_stmt, "comments")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<Dish> = mutableListOf()
        while (_stmt.step()) {
          val _item: Dish
          val _tmpDishId: String
          _tmpDishId = _stmt.getText(_columnIndexOfDishId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpTaste: String
          _tmpTaste = _stmt.getText(_columnIndexOfTaste)
          val _tmpType: DishType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = converters.toDishType(_tmp)
          val _tmpCuisine: CuisineType
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfCuisine)
          _tmpCuisine = converters.toCuisineType(_tmp_1)
          val _tmpIngredients: List<Ingredient>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfIngredients)
          _tmpIngredients = converters.toIngredientsList(_tmp_2)
          val _tmpRecipe: String
          _tmpRecipe = _stmt.getText(_columnIndexOfRecipe)
          val _tmpFavoriteLevel: Int
          _tmpFavoriteLevel = _stmt.getLong(_columnIndexOfFavoriteLevel).toInt()
          val _tmpComments: String
          _tmpComments = _stmt.getText(_columnIndexOfComments)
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
          _item =
              Dish(_tmpDishId,_tmpUserId,_tmpName,_tmpTaste,_tmpType,_tmpCuisine,_tmpIngredients,_tmpRecipe,_tmpFavoriteLevel,_tmpComments,_tmpIsDeleted,_tmpSyncStatus,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks the row as deleted without removing it and stamps the given status. The row then
   * vanishes from the flow and info queries, but `getNeedSyncDishes` can still return it while the
   * status differs from the one it is given.
   */
  public override suspend fun softDeleteDish(dishId: String, syncedStatus: SyncStatus): Unit {
    // A dishId that matches no row updates nothing, and no error is raised.
    val _sql: String = "UPDATE dish SET isDeleted = 1, syncStatus = ? WHERE dishId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, __SyncStatus_enumToString(syncedStatus))
        _argIndex = 2
        _stmt.bindText(_argIndex, dishId)
        // A single `step()` runs the UPDATE. It returns no rows, so its result is not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only `favoriteLevel` and `syncStatus`. `updatedAt` and the other columns keep their
   * stored values.
   */
  public override suspend fun updateDishLike(
    dishId: String,
    level: Int,
    syncedStatus: SyncStatus,
  ): Unit {
    // The level is stored as given. No range check is made at this point.
    val _sql: String = "UPDATE dish SET favoriteLevel = ?, syncStatus = ? WHERE dishId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, level.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, __SyncStatus_enumToString(syncedStatus))
        _argIndex = 3
        _stmt.bindText(_argIndex, dishId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Physically removes the user's rows that are both soft-deleted and in the given status. For
   * example, with SYNCED passed, a deleted row still marked TO_DELETE is kept.
   */
  public override suspend fun cleanDeletedDishes(userId: Int, syncedStatus: SyncStatus): Unit {
    // All three conditions must hold, so rows that are not soft-deleted are never removed by this
    // call.
    val _sql: String = "DELETE FROM dish WHERE isDeleted = 1 AND syncStatus = ? AND userId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, __SyncStatus_enumToString(syncedStatus))
        _argIndex = 2
        _stmt.bindLong(_argIndex, userId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores each status as its constant name. The exhaustive `when` means a new `SyncStatus`
   * constant fails to compile here until a string is chosen for it.
   */
  private fun __SyncStatus_enumToString(_value: SyncStatus): String = when (_value) {
    SyncStatus.SYNCED -> "SYNCED"
    SyncStatus.TO_UPLOAD -> "TO_UPLOAD"
    SyncStatus.TO_DELETE -> "TO_DELETE"
  }

  /**
   * This is the reverse of the mapper above and must accept the same strings. Text outside the
   * three names throws instead of defaulting.
   */
  private fun __SyncStatus_stringToEnum(_value: String): SyncStatus = when (_value) {
    "SYNCED" -> SyncStatus.SYNCED
    "TO_UPLOAD" -> SyncStatus.TO_UPLOAD
    "TO_DELETE" -> SyncStatus.TO_DELETE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * The list is empty, so no converter has to be supplied from outside. The `Converters` instance
   * is created directly in this class.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
