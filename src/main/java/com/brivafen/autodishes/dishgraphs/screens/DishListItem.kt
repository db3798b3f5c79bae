/*
 * Draws one dish as a card of three stacked lines, for use in dish lists. All values come straight
 * from the Dish passed in. The item has no state and no click handling of its own.
 */
package com.brivafen.autodishes.dishgraphs.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivafen.autodishes.dishgraphs.data.Dish
import com.brivafen.autodishes.dishgraphs.data.getDisplayName
import com.brivafen.autodishes.dishgraphs.data.ingredientsString

/**
 * The dish twin of ElderListItem: name and favourite stars, then taste, type and cuisine, then the
 * ingredients without their categories.
 */
@Composable
fun DishListItem(dish: Dish) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation()
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp)
        ) {
            // The name and the stars share one row, centred vertically against each other with a
            // fixed 12 dp gap.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = dish.name,
                    fontSize = 20.sp,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(modifier = Modifier.width(12.dp))
                FavoriteStars(dish.favoriteLevel, 18)
            }
            // taste is printed as stored, while type and cuisine go through getDisplayName. The
            // three parts are separated by three spaces, and the 0.8 alpha dims this line against
            // the name.
            Text(
                text = "${dish.taste}   ${dish.type.getDisplayName()}   ${dish.cuisine.getDisplayName()}",
                modifier = Modifier.padding(top = 8.dp),
                fontSize = 18.sp,
                style = TextStyle(
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f)
                )
            )
            // Passing showCategory = false lists only the ingredients themselves; this line uses a
            // smaller font and sits closer under the previous one.
            Text(
                text = dish.ingredients.ingredientsString(showCategory = false),
                modifier = Modifier.padding(top = 4.dp),
                fontSize = 16.sp,
                style = TextStyle(
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f)
                )
            )
        }
    }
}
