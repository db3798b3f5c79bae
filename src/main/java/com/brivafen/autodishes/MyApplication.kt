/*
 * Builds the app-wide object graph: one database, three repositories drawn from its DAOs, and a
 * factory that builds each ViewModel from those shared repositories. Every property is lazy, so
 * nothing is opened until a ViewModel first needs a repository. TokenManager is set up in
 * onCreate, which runs before any activity or ViewModel exists.
 */
package com.brivafen.autodishes

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivafen.autodishes.api.TokenManager
import com.brivafen.autodishes.authgraphs.viewmodel.AuthViewModel
import com.brivafen.autodishes.data.AppDatabase
import com.brivafen.autodishes.dishgraphs.data.DishRepository
import com.brivafen.autodishes.dishgraphs.viewmodel.DishViewModel
import com.brivafen.autodishes.familygraphs.data.FamilyRepository
import com.brivafen.autodishes.familygraphs.viewmodel.FamilyViewModel
import com.brivafen.autodishes.ordergraphs.data.OrderRepository
import com.brivafen.autodishes.ordergraphs.viewmodel.MakeMealViewModel
import com.brivafen.autodishes.ordergraphs.viewmodel.OrderViewModel

class MyApplication :Application(){

    /**
     * Opened on first access to any repository, not at app start.
     */
    val database: AppDatabase by lazy { AppDatabase.getInstance(this) }

    /**
     * One instance is shared by the family, order, meal and auth ViewModels, so they all see the
     * same repository state.
     */
    val familyRepository: FamilyRepository by lazy { FamilyRepository(database.elderDao()) }

    val dishRepository: DishRepository by lazy { DishRepository(database.dishDao()) }

    val orderRepository: OrderRepository by lazy { OrderRepository(database.orderDao()) }

    override fun onCreate() {
        super.onCreate()
        // Must run before any network or auth code reads tokens.
        TokenManager.init(this)
    }

    companion object {

        /**
         * viewModelFactory chooses the initializer whose ViewModel class matches the one
         * requested, so each class has exactly one entry here.
         */
        val factory: ViewModelProvider.Factory = viewModelFactory {
            // 初始化家庭ViewModel
            initializer {
                // The cast throws if the manifest's application class is not MyApplication.
                val app = this[AndroidViewModelFactory.APPLICATION_KEY] as MyApplication
                FamilyViewModel(app.familyRepository)
            }
            // 初始化订单ViewModel
            initializer {
                val app = this[AndroidViewModelFactory.APPLICATION_KEY] as MyApplication
                // Ordering and automatic meal making both need families, dishes and orders
                // together.
                OrderViewModel(app.familyRepository,app.dishRepository,app.orderRepository)
            }
            // 初始化自动点餐ViewModel
            initializer {
                val app = this[AndroidViewModelFactory.APPLICATION_KEY] as MyApplication
                MakeMealViewModel(app.familyRepository,app.dishRepository,app.orderRepository)
            }
            // 初始化菜品ViewModel
            initializer {
                val app = this[AndroidViewModelFactory.APPLICATION_KEY] as MyApplication
                DishViewModel(app.dishRepository)
            }
            // 初始化Auth ViewModel
            initializer {
                val app = this[AndroidViewModelFactory.APPLICATION_KEY] as MyApplication
                AuthViewModel(app.familyRepository)
            }
        }

    }
}
