/*
 * Implements the elder-table data access on Room, mapping each Elder to thirteen columns and back.
 * Writes go through an upsert adapter (insert, or update on conflict) or through raw UPDATE/DELETE
 * statements. Every write runs in a non-read-only transaction. Reads bind their arguments, then
 * look up column indexes by name and build Elder objects using Converters and the two SyncStatus
 * text helpers. The soft-delete path works in three steps: softDeleteElder flags a row,
 * getNeedSyncElders still returns it because it filters only on status, and cleanDeletedElders
 * removes it once its status matches the given value. getAllEldersFlow re-emits whenever the elder
 * table changes.
 */
package com.brivafen.autodishes.familygraphs.data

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
import com.brivafen.autodishes.familygraphs.api.UpdateInfo
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

public class ElderDao_Impl(
  __db: RoomDatabase,
) : ElderDao {
  private val __db: RoomDatabase

  /**
   * Shared by the write adapters and every reader: gender and the four string-list fields are
   * stored as text through it, so the to/from pairs must stay inverse to each other.
   */
  private val __converters: Converters = Converters()

  /**
   * Assigned once in init from the two adapters below; updateElder is its only user.
   */
  private val __upsertAdapterOfElder: EntityUpsertAdapter<Elder>
  init {
    this.__db = __db
    // The bind indexes 1 to 13 follow the column order in this INSERT text, so adding or
    // reordering a column means changing both the column list and the bind calls together.
    val _insertAdapter = object : EntityInsertAdapter<Elder>() {
      protected override fun createQuery(): String = "INSERT INTO `elder` (`elderId`,`userId`,`name`,`gender`,`age`,`allergens`,`diseases`,`dietaryRestrictions`,`tastePreferences`,`isDeleted`,`syncStatus`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Elder) {
        statement.bindText(1, entity.elderId)
        statement.bindLong(2, entity.userId.toLong())
        statement.bindText(3, entity.name)
        statement.bindText(4, __converters.fromGender(entity.gender))
        statement.bindLong(5, entity.age.toLong())
        statement.bindText(6, __converters.fromStringList(entity.allergens))
        statement.bindText(7, __converters.fromStringList(entity.diseases))
        statement.bindText(8, __converters.fromStringList(entity.dietaryRestrictions))
        statement.bindText(9, __converters.fromStringList(entity.tastePreferences))
        // Booleans are stored as 1 or 0; readers treat any non-zero value as true, and the SQL
        // filters compare against 0 and 1.
        val _tmp: Int = if (entity.isDeleted) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        // SyncStatus is stored as its constant name, for example TO_UPLOAD, not as its ordinal, so
        // reordering the enum does not corrupt stored rows.
        statement.bindText(11, __SyncStatus_enumToString(entity.syncStatus))
        statement.bindText(12, entity.createdAt)
        statement.bindText(13, entity.updatedAt)
      }
    }
    // Binds the same thirteen values as the insert adapter, plus a fourteenth for the WHERE
    // clause.
    val _updateAdapter = object : EntityDeleteOrUpdateAdapter<Elder>() {
      protected override fun createQuery(): String = "UPDATE `elder` SET `elderId` = ?,`userId` = ?,`name` = ?,`gender` = ?,`age` = ?,`allergens` = ?,`diseases` = ?,`dietaryRestrictions` = ?,`tastePreferences` = ?,`isDeleted` = ?,`syncStatus` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `elderId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Elder) {
        statement.bindText(1, entity.elderId)
        statement.bindLong(2, entity.userId.toLong())
        statement.bindText(3, entity.name)
        statement.bindText(4, __converters.fromGender(entity.gender))
        statement.bindLong(5, entity.age.toLong())
        statement.bindText(6, __converters.fromStringList(entity.allergens))
        statement.bindText(7, __converters.fromStringList(entity.diseases))
        statement.bindText(8, __converters.fromStringList(entity.dietaryRestrictions))
        statement.bindText(9, __converters.fromStringList(entity.tastePreferences))
        val _tmp: Int = if (entity.isDeleted) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        statement.bindText(11, __SyncStatus_enumToString(entity.syncStatus))
        statement.bindText(12, entity.createdAt)
        statement.bindText(13, entity.updatedAt)
        // Index 14 repeats the elderId bound at index 1, so the row is found by, and keeps, its
        // own id; elderId cannot be changed through this path.
        statement.bindText(14, entity.elderId)
      }
    }
    // Room's upsert adapter tries the insert first and runs the update only when the insert hits a
    // unique-constraint conflict. Calling updateElder with a new elderId therefore creates the
    // row.
    this.__upsertAdapterOfElder = EntityUpsertAdapter<Elder>(_insertAdapter, _updateAdapter)
  }

  /**
   * Inserts or overwrites a whole row, including isDeleted and syncStatus, with exactly the values
   * held by the passed Elder.
   */
  public override suspend fun updateElder(elder: Elder): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfElder.upsert(_connection, elder)
  }

  /**
   * Returns a Flow that re-runs the query on each change to the elder table. Soft-deleted rows are
   * left out. Ordering compares elderId as text, so "10" sorts before "9".
   */
  public override fun getAllEldersFlow(userId: Int): Flow<List<Elder>> {
    val _sql: String = "SELECT * FROM elder WHERE userId = ? AND isDeleted = 0 ORDER BY elderId ASC"
    return createFlow(__db, false, arrayOf("elder")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId.toLong())
        // Indexes are resolved by name once per run, so the column order of SELECT * does not
        // matter; a missing column throws.
        val _columnIndexOfElderId: Int = getColumnIndexOrThrow(_stmt, "elderId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfAge: Int = getColumnIndexOrThrow(_stmt, "age")
        val _columnIndexOfAllergens: Int = getColumnIndexOrThrow(_stmt, "allergens")
        val _columnIndexOfDiseases: Int = getColumnIndexOrThrow(_stmt, "diseases")
        val _columnIndexOfDietaryRestrictions: Int = getColumnIndexOrThrow(_stmt, "dietaryRestrictions")
        val _columnIndexOfTastePreferences: Int = getColumnIndexOrThrow(_stmt, "tastePreferences")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<Elder> = mutableListOf()
        // Each step() moves to the next row; no matching rows gives an empty list.
        while (_stmt.step()) {
          val _item: Elder
          val _tmpElderId: String
          _tmpElderId = _stmt.getText(_columnIndexOfElderId)
          val _tmpUserId: Int
          // Integers come back from SQLite as Long and are truncated to Int, just as they were
          // widened on binding.
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGender: Gender
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfGender)
          _tmpGender = __converters.toGender(_tmp)
          val _tmpAge: Int
          _tmpAge = _stmt.getLong(_columnIndexOfAge).toInt()
          val _tmpAllergens: List<String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfAllergens)
          _tmpAllergens = __converters.toStringList(_tmp_1)
          val _tmpDiseases: List<String>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfDiseases)
          _tmpDiseases = __converters.toStringList(_tmp_2)
          val _tmpDietaryRestrictions: List<String>
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfDietaryRestrictions)
          _tmpDietaryRestrictions = __converters.toStringList(_tmp_3)
          val _tmpTastePreferences: List<String>
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfTastePreferences)
          _tmpTastePreferences = __converters.toStringList(_tmp_4)
          val _tmpIsDeleted: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_5 != 0
          val _tmpSyncStatus: SyncStatus
          val _tmp_6: String
          _tmp_6 = _stmt.getText(_columnIndexOfSyncStatus)
          // Any text other than the three known names throws IllegalArgumentException, which
          // aborts the whole query, not just this row.
          _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp_6)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          _item = Elder(_tmpElderId,_tmpUserId,_tmpName,_tmpGender,_tmpAge,_tmpAllergens,_tmpDiseases,_tmpDietaryRestrictions,_tmpTastePreferences,_tmpIsDeleted,_tmpSyncStatus,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns only the id and last-update text of a user's non-deleted elders, with no ORDER BY, so
   * callers must not rely on the order.
   */
  public override suspend fun getAllEldersInfo(userId: Int): List<UpdateInfo> {
    val _sql: String = "SELECT elderId, updatedAt FROM elder WHERE userId = ? AND isDeleted = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId.toLong())
        val _result: MutableList<UpdateInfo> = mutableListOf()
        while (_stmt.step()) {
          val _item: UpdateInfo
          val _tmpElderId: String
          // These columns are read by position, so they depend on the SELECT listing elderId first
          // and updatedAt second.
          _tmpElderId = _stmt.getText(0)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(1)
          _item = UpdateInfo(_tmpElderId,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlike the list queries this one has no isDeleted filter, so a soft-deleted elder is still
   * returned; it returns null only when no row matches.
   */
  public override suspend fun getElderById(elderId: String): Elder? {
    val _sql: String = "SELECT * FROM elder WHERE elderId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, elderId)
        val _columnIndexOfElderId: Int = getColumnIndexOrThrow(_stmt, "elderId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfAge: Int = getColumnIndexOrThrow(_stmt, "age")
        val _columnIndexOfAllergens: Int = getColumnIndexOrThrow(_stmt, "allergens")
        val _columnIndexOfDiseases: Int = getColumnIndexOrThrow(_stmt, "diseases")
        val _columnIndexOfDietaryRestrictions: Int = getColumnIndexOrThrow(_stmt, "dietaryRestrictions")
        val _columnIndexOfTastePreferences: Int = getColumnIndexOrThrow(_stmt, "tastePreferences")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: Elder?
        if (_stmt.step()) {
          val _tmpElderId: String
          _tmpElderId = _stmt.getText(_columnIndexOfElderId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGender: Gender
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfGender)
          _tmpGender = __converters.toGender(_tmp)
          val _tmpAge: Int
          _tmpAge = _stmt.getLong(_columnIndexOfAge).toInt()
          val _tmpAllergens: List<String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfAllergens)
          _tmpAllergens = __converters.toStringList(_tmp_1)
          val _tmpDiseases: List<String>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfDiseases)
          _tmpDiseases = __converters.toStringList(_tmp_2)
          val _tmpDietaryRestrictions: List<String>
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfDietaryRestrictions)
          _tmpDietaryRestrictions = __converters.toStringList(_tmp_3)
          val _tmpTastePreferences: List<String>
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfTastePreferences)
          _tmpTastePreferences = __converters.toStringList(_tmp_4)
          val _tmpIsDeleted: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_5 != 0
          val _tmpSyncStatus: SyncStatus
          val _tmp_6: String
          _tmp_6 = _stmt.getText(_columnIndexOfSyncStatus)
          _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp_6)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          _result = Elder(_tmpElderId,_tmpUserId,_tmpName,_tmpGender,_tmpAge,_tmpAllergens,_tmpDiseases,_tmpDietaryRestrictions,_tmpTastePreferences,_tmpIsDeleted,_tmpSyncStatus,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a user's rows whose status differs from the given one, soft-deleted rows included. For
   * example, passing SYNCED returns both TO_UPLOAD and TO_DELETE rows.
   */
  public override suspend fun getNeedSyncElders(userId: Int, syncedStatus: SyncStatus): List<Elder> {
    val _sql: String = "SELECT * FROM elder WHERE syncStatus != ? AND userId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders are filled in SQL order: the status text at 1, then userId at 2.
        _stmt.bindText(_argIndex, __SyncStatus_enumToString(syncedStatus))
        _argIndex = 2
        _stmt.bindLong(_argIndex, userId.toLong())
        val _columnIndexOfElderId: Int = getColumnIndexOrThrow(_stmt, "elderId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfAge: Int = getColumnIndexOrThrow(_stmt, "age")
        val _columnIndexOfAllergens: Int = getColumnIndexOrThrow(_stmt, "allergens")
        val _columnIndexOfDiseases: Int = getColumnIndexOrThrow(_stmt, "diseases")
        val _columnIndexOfDietaryRestrictions: Int = getColumnIndexOrThrow(_stmt, "dietaryRestrictions")
        val _columnIndexOfTastePreferences: Int = getColumnIndexOrThrow(_stmt, "tastePreferences")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<Elder> = mutableListOf()
        while (_stmt.step()) {
          val _item: Elder
          val _tmpElderId: String
          _tmpElderId = _stmt.getText(_columnIndexOfElderId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGender: Gender
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfGender)
          _tmpGender = __converters.toGender(_tmp)
          val _tmpAge: Int
          _tmpAge = _stmt.getLong(_columnIndexOfAge).toInt()
          val _tmpAllergens: List<String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfAllergens)
          _tmpAllergens = __converters.toStringList(_tmp_1)
          val _tmpDiseases: List<String>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfDiseases)
          _tmpDiseases = __converters.toStringList(_tmp_2)
          val _tmpDietaryRestrictions: List<String>
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfDietaryRestrictions)
          _tmpDietaryRestrictions = __converters.toStringList(_tmp_3)
          val _tmpTastePreferences: List<String>
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfTastePreferences)
          _tmpTastePreferences = __converters.toStringList(_tmp_4)
          val _tmpIsDeleted: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_5 != 0
          val _tmpSyncStatus: SyncStatus
          val _tmp_6: String
          _tmp_6 = _stmt.getText(_columnIndexOfSyncStatus)
          _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp_6)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          _item = Elder(_tmpElderId,_tmpUserId,_tmpName,_tmpGender,_tmpAge,_tmpAllergens,_tmpDiseases,_tmpDietaryRestrictions,_tmpTastePreferences,_tmpIsDeleted,_tmpSyncStatus,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Keeps the row but sets isDeleted to 1 and the status to the given value. The row then drops
   * out of the Flow and info queries but stays visible to getElderById and getNeedSyncElders. An
   * unknown elderId changes nothing and raises no error.
   */
  public override suspend fun softDeleteElder(elderId: String, syncedStatus: SyncStatus): Unit {
    val _sql: String = "UPDATE elder SET isDeleted = 1, syncStatus = ? WHERE elderId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, __SyncStatus_enumToString(syncedStatus))
        _argIndex = 2
        _stmt.bindText(_argIndex, elderId)
        // Running the statement once applies the UPDATE; the affected row count is not returned.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row outright, whatever its isDeleted or sync state, so nothing is left for
   * getNeedSyncElders to find.
   */
  public override suspend fun deleteElderById(elderId: String): Unit {
    val _sql: String = "DELETE FROM elder WHERE elderId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, elderId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Has no userId filter, so it empties the table for every user.
   */
  public override suspend fun deleteAllElders(): Unit {
    val _sql: String = "DELETE FROM elder"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only a user's rows that are both soft-deleted and carry exactly the given status;
   * deleted rows still waiting under another status remain.
   */
  public override suspend fun cleanDeletedElders(userId: Int, syncedStatus: SyncStatus): Unit {
    val _sql: String = "DELETE FROM elder WHERE isDeleted = 1 AND syncStatus = ? AND userId = ?"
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
   * The when has no else branch, so adding a SyncStatus constant stops compilation until a mapping
   * is added here; the matching case must also be added to __SyncStatus_stringToEnum.
   */
  private fun __SyncStatus_enumToString(_value: SyncStatus): String = when (_value) {
    SyncStatus.SYNCED -> "SYNCED"
    SyncStatus.TO_UPLOAD -> "TO_UPLOAD"
    SyncStatus.TO_DELETE -> "TO_DELETE"
  }

  /**
   * Inverse of __SyncStatus_enumToString. Matching is exact and case-sensitive, so "synced" is
   * rejected.
   */
  private fun __SyncStatus_stringToEnum(_value: String): SyncStatus = when (_value) {
    "SYNCED" -> SyncStatus.SYNCED
    "TO_UPLOAD" -> SyncStatus.TO_UPLOAD
    "TO_DELETE" -> SyncStatus.TO_DELETE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Lists no external converter classes; this DAO builds its own Converters instance in the field
   * above.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
