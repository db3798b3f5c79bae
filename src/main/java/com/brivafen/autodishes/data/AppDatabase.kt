/*
 * Declares the Room database over three tables (elder, dish and order_table) at schema version 1,
 * with Converters mapping enum and list fields to stored text. One shared instance per process is
 * built on first request through a double-checked lock.
 */
package com.brivafen.autodishes.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.brivafen.autodishes.dishgraphs.data.Dish
import com.brivafen.autodishes.dishgraphs.data.DishDao
import com.brivafen.autodishes.familygraphs.data.Elder
import com.brivafen.autodishes.familygraphs.data.ElderDao
import com.brivafen.autodishes.ordergraphs.data.Order
import com.brivafen.autodishes.ordergraphs.data.OrderDao

/**
 * Room 数据库主类。
 *
 * 基础设施位于 `com.brivafen.autodishes.data`；业务实现位于 `dishgraphs`、`familygraphs` 和 `ordergraphs`。
 */
@Database(entities = [Elder::class, Dish::class, Order::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun elderDao(): ElderDao
    abstract fun dishDao(): DishDao
    abstract fun orderDao(): OrderDao

    companion object {
        /**
         * Marked volatile so that a write made under the lock is seen by threads reading INSTANCE
         * outside it.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Returns at once when the instance already exists and takes the lock only while it is
         * still null. It passes the application context so the long-lived database never holds the
         * caller's context.
         */
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "autodish_database"
                )
                    .fallbackToDestructiveMigration(false)
                    .build()
                // Stored before returning so that every later call takes the lock-free path.
                INSTANCE = instance
                instance
            }
        }
    }
}
