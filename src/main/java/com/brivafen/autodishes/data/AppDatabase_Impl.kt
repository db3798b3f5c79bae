package com.brivafen.autodishes.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import com.brivafen.autodishes.dishgraphs.data.DishDao
import com.brivafen.autodishes.dishgraphs.data.DishDao_Impl
import com.brivafen.autodishes.familygraphs.data.ElderDao
import com.brivafen.autodishes.familygraphs.data.ElderDao_Impl
import com.brivafen.autodishes.ordergraphs.data.OrderDao
import com.brivafen.autodishes.ordergraphs.data.OrderDao_Impl
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _elderDao: Lazy<ElderDao> = lazy {
    ElderDao_Impl(this)
  }

  private val _dishDao: Lazy<DishDao> = lazy {
    DishDao_Impl(this)
  }

  private val _orderDao: Lazy<OrderDao> = lazy {
    OrderDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "5551bd106d1919fde21ab6c9537fdaa3", "f05093663ed3acfa3aaa93ea2d5faefb") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `elder` (`elderId` TEXT NOT NULL, `userId` INTEGER NOT NULL, `name` TEXT NOT NULL, `gender` TEXT NOT NULL, `age` INTEGER NOT NULL, `allergens` TEXT NOT NULL, `diseases` TEXT NOT NULL, `dietaryRestrictions` TEXT NOT NULL, `tastePreferences` TEXT NOT NULL, `isDeleted` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`elderId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `dish` (`dishId` TEXT NOT NULL, `userId` INTEGER NOT NULL, `name` TEXT NOT NULL, `taste` TEXT NOT NULL, `type` TEXT NOT NULL, `cuisine` TEXT NOT NULL, `ingredients` TEXT NOT NULL, `recipe` TEXT NOT NULL, `favoriteLevel` INTEGER NOT NULL, `comments` TEXT NOT NULL, `isDeleted` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`dishId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `order_table` (`orderId` TEXT NOT NULL, `userId` INTEGER NOT NULL, `mealType` TEXT NOT NULL, `mealTime` TEXT NOT NULL, `elderIds` TEXT NOT NULL, `dishIds` TEXT NOT NULL, `isDeleted` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, PRIMARY KEY(`orderId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5551bd106d1919fde21ab6c9537fdaa3')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `elder`")
        connection.execSQL("DROP TABLE IF EXISTS `dish`")
        connection.execSQL("DROP TABLE IF EXISTS `order_table`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsElder: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsElder.put("elderId", TableInfo.Column("elderId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsElder.put("userId", TableInfo.Column("userId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsElder.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsElder.put("gender", TableInfo.Column("gender", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsElder.put("age", TableInfo.Column("age", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsElder.put("allergens", TableInfo.Column("allergens", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsElder.put("diseases", TableInfo.Column("diseases", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsElder.put("dietaryRestrictions", TableInfo.Column("dietaryRestrictions", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsElder.put("tastePreferences", TableInfo.Column("tastePreferences", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsElder.put("isDeleted", TableInfo.Column("isDeleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsElder.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsElder.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsElder.put("updatedAt", TableInfo.Column("updatedAt", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysElder: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesElder: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoElder: TableInfo = TableInfo("elder", _columnsElder, _foreignKeysElder,
            _indicesElder)
        val _existingElder: TableInfo = read(connection, "elder")
        if (!_infoElder.equals(_existingElder)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |elder(com.brivafen.autodishes.familygraphs.data.Elder).
              | Expected:
              |""".trimMargin() + _infoElder + """
              |
              | Found:
              |""".trimMargin() + _existingElder)
        }
        val _columnsDish: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDish.put("dishId", TableInfo.Column("dishId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDish.put("userId", TableInfo.Column("userId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDish.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDish.put("taste", TableInfo.Column("taste", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDish.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDish.put("cuisine", TableInfo.Column("cuisine", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDish.put("ingredients", TableInfo.Column("ingredients", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDish.put("recipe", TableInfo.Column("recipe", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDish.put("favoriteLevel", TableInfo.Column("favoriteLevel", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDish.put("comments", TableInfo.Column("comments", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDish.put("isDeleted", TableInfo.Column("isDeleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDish.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDish.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDish.put("updatedAt", TableInfo.Column("updatedAt", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDish: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDish: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDish: TableInfo = TableInfo("dish", _columnsDish, _foreignKeysDish, _indicesDish)
        val _existingDish: TableInfo = read(connection, "dish")
        if (!_infoDish.equals(_existingDish)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |dish(com.brivafen.autodishes.dishgraphs.data.Dish).
              | Expected:
              |""".trimMargin() + _infoDish + """
              |
              | Found:
              |""".trimMargin() + _existingDish)
        }
        val _columnsOrderTable: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsOrderTable.put("orderId", TableInfo.Column("orderId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderTable.put("userId", TableInfo.Column("userId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderTable.put("mealType", TableInfo.Column("mealType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderTable.put("mealTime", TableInfo.Column("mealTime", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderTable.put("elderIds", TableInfo.Column("elderIds", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderTable.put("dishIds", TableInfo.Column("dishIds", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderTable.put("isDeleted", TableInfo.Column("isDeleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderTable.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderTable.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderTable.put("updatedAt", TableInfo.Column("updatedAt", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOrderTable: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOrderTable: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOrderTable: TableInfo = TableInfo("order_table", _columnsOrderTable,
            _foreignKeysOrderTable, _indicesOrderTable)
        val _existingOrderTable: TableInfo = read(connection, "order_table")
        if (!_infoOrderTable.equals(_existingOrderTable)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |order_table(com.brivafen.autodishes.ordergraphs.data.Order).
              | Expected:
              |""".trimMargin() + _infoOrderTable + """
              |
              | Found:
              |""".trimMargin() + _existingOrderTable)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "elder", "dish", "order_table")
  }

  public override fun clearAllTables() {
    super.performClear(false, "elder", "dish", "order_table")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ElderDao::class, ElderDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DishDao::class, DishDao_Impl.requiredConverters)
    _typeConvertersMap.put(OrderDao::class, OrderDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun elderDao(): ElderDao = _elderDao.value

  public override fun dishDao(): DishDao = _dishDao.value

  public override fun orderDao(): OrderDao = _orderDao.value
}
