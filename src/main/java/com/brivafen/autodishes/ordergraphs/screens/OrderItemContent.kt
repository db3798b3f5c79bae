/*
 * Renders one row of a lazy order list by index: it looks up the order, builds its click callback
 * and passes both, with the view model, to OrderItem.
 */
package com.brivafen.autodishes.ordergraphs.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.brivafen.autodishes.ordergraphs.data.Order
import com.brivafen.autodishes.ordergraphs.viewmodel.OrderViewModel

private class OrderItemContent(
    private val items: List<Order>,
    private val onOrderClick: (String) -> Unit,
    private val viewModel: OrderViewModel
    ) {

    @Composable
    operator fun LazyItemScope.invoke(idx: Int) {
        val order = items[idx]

        // The lambda is remembered against the callback and the order, so it is rebuilt only when
        // either changes; it reports the order's id.
        val onClick: () -> Unit = remember(onOrderClick, order) { { onOrderClick(order.orderId) } }

        OrderItem(
            order = order,
            onClick = onClick,
            model = viewModel
        )
    }
}
