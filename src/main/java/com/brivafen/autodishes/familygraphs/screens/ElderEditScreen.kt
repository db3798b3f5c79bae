/*
 * Shows a form for creating or editing one Elder and writing it back through FamilyViewModel.
 * ElderEditScreen loads the record once per elderId. It then splits each of the record's four
 * string lists into two parts: entries that match a fixed option list, shown as two-column
 * checkboxes by MultiOptionBoxes and ColumnBoxes, and free-text leftovers, edited by OtherBox.
 * Each widget reports changes upward through onSelect callbacks into state held by the screen, and
 * the save button merges both halves of each list into a copy of the loaded Elder. OtherBox keeps
 * its own text and pushes the entries parsed by otherSplit to the screen only when its field loses
 * focus.
 */
package com.brivafen.autodishes.familygraphs.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivafen.autodishes.MyApplication
import com.brivafen.autodishes.familygraphs.data.DEFAULT_ELDER
import com.brivafen.autodishes.familygraphs.data.Elder
import com.brivafen.autodishes.familygraphs.data.Gender
import com.brivafen.autodishes.familygraphs.viewmodel.FamilyViewModel

@Composable
fun ElderEditScreen(
    elderId: String,
    onCancel: () -> Unit,
    viewModel: FamilyViewModel = viewModel(factory = MyApplication.factory)
) {
    // Starts as null, so the form is not built until the load effect below has produced a record.
    val elderState = remember { mutableStateOf<Elder?>(null) }
    val focusManager = LocalFocusManager.current

    // Runs again only when elderId changes. A blank id means a new member, and an id the view
    // model does not resolve also falls back to DEFAULT_ELDER, so the state is non-null once this
    // finishes.
    LaunchedEffect(elderId) {
        elderState.value = if (elderId.isBlank()) {
            DEFAULT_ELDER
        } else {
            viewModel.getElderById(elderId) ?: DEFAULT_ELDER
        }
    }

    // Until the effect assigns a value the screen composes nothing, so the remember calls below
    // first run with the loaded record, which is what seeds every field.
    val myElder = elderState.value ?: return

    // Fixed checkbox options for the four sections; each of the elder's stored lists is split
    // against the matching list here.
    val allergenList = listOf("海鲜", "牛奶", "羊肉", "鸡蛋", "花生/坚果", "芒果", "菠萝", "榴莲")
    val diseaseList = listOf("高血压", "糖尿病", "心脏病", "高血脂", "关节炎", "骨质疏松", "痛风", "脂肪肝")
    val restrictionList = listOf("辛辣", "生冷", "下水/内脏", "香菜", "油腻", "过甜", "过咸", "硬质食物")
    val tasteList = listOf("清淡", "偏甜", "偏咸", "偏酸", "软烂", "流质", "素食", "高蛋白/高营养")

    var elderName by remember { mutableStateOf(myElder.name) }
    // Held as text so the field can be empty while editing; it is converted back to Int only on
    // save.
    var elderAge by remember { mutableStateOf(myElder.age.toString()) }
    var elderGender by remember { mutableStateOf(myElder.gender) }

    // intersect keeps the stored entries that match a fixed option, in the elder's own order and
    // without repeats; minus keeps everything else, repeats included, for the free-text box. For
    // example, a stored list holding x and the first allergen option gives allergen as that option
    // alone and allergenOther as x.
    var allergen by remember { mutableStateOf(myElder.allergens.intersect(allergenList).toList()) }
    var allergenOther by remember { mutableStateOf(myElder.allergens.minus(allergenList)) }

    var disease by remember { mutableStateOf(myElder.diseases.intersect(diseaseList).toList()) }
    var diseaseOther by remember { mutableStateOf(myElder.diseases.minus(diseaseList)) }

    var restriction by remember { mutableStateOf(myElder.dietaryRestrictions.intersect(restrictionList).toList()) }
    var restrictionOther by remember { mutableStateOf(myElder.dietaryRestrictions.minus(restrictionList)) }

    var taste by remember { mutableStateOf(myElder.tastePreferences.intersect(tasteList).toList()) }
    var tasteOther by remember { mutableStateOf(myElder.tastePreferences.minus(tasteList)) }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(if (elderId.isBlank()) "新增家庭成员" else "编辑成员信息")
                },
                navigationIcon = {
                    IconButton(onClick = onCancel) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                }
            )
        },
        bottomBar = {
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Clearing focus first makes a focused OtherBox field lose focus, which commits
                // its parsed text into the matching Other list before the copy below reads it.
                Button(onClick = {
                    focusManager.clearFocus()
                    val newElder = myElder.copy(
                        name = elderName,
                        gender = elderGender,
                        age = elderAge.toIntOrNull() ?: 0,
                        allergens = allergen + allergenOther.filter { it.isNotBlank() },
                        diseases = disease + diseaseOther.filter { it.isNotBlank() },
                        dietaryRestrictions = restriction + restrictionOther.filter { it.isNotBlank() },
                        tastePreferences = taste + tasteOther.filter { it.isNotBlank() }
                    )
                    if (elderId.isBlank()) {
                        viewModel.addElder(newElder)
                    } else {
                        viewModel.updateElder(newElder)
                    }
                    onCancel()
                }, modifier = Modifier.fillMaxWidth()) {
                    Text("保存成员信息")
                }
                Button(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
                    Text("取消")
                }
            }
        }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(it)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            Text("基础信息", style = MaterialTheme.typography.titleLarge)
            OutlinedTextField(
                value = elderName,
                onValueChange = { elderName = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(fontSize = 20.sp),
                label = { Text("姓名") },
                singleLine = true
            )

            OutlinedTextField(
                value = elderAge,
                onValueChange = { age ->
                    if (age.all { it.isDigit() }) elderAge = age
                },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(fontSize = 20.sp),
                label = { Text("年龄") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )

            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "性别：  ",
                    modifier = Modifier.padding(vertical = 4.dp),
                    fontSize = 18.sp
                )
                // If the loaded gender is neither of these two values, both buttons stay
                // unselected until one is clicked.
                RadioButton(
                    selected = elderGender == Gender.MALE,
                    onClick = { elderGender = Gender.MALE }
                )
                Text(text = "男", fontSize = 18.sp,)
                RadioButton(
                    selected = elderGender == Gender.FEMALE,
                    onClick = { elderGender = Gender.FEMALE }
                )
                Text(text = "女",  fontSize = 18.sp, )
            }

            Text("过敏源：", style = MaterialTheme.typography.titleLarge)
            // Each section pairs the fixed checkboxes with a free-text box; the two write into
            // separate state that is merged only on save.
            Card{
                MultiOptionBoxes(
                    options = allergenList,
                    selected = allergen,
                    onSelect = { allergen = it }
                )
                OtherBox(
                    options = allergenOther,
                    onSelect = { allergenOther = it }
                )
            }
            Text("疾病:", style = MaterialTheme.typography.titleLarge)
            Card{
                MultiOptionBoxes(
                    options = diseaseList,
                    selected = disease,
                    onSelect = { disease = it }
                )
                OtherBox(
                    options = diseaseOther,
                    onSelect = { diseaseOther = it }
                )
            }
            Text("饮食忌口:", style = MaterialTheme.typography.titleLarge)
            Card{
                MultiOptionBoxes(
                    options = restrictionList,
                    selected = restriction,
                    onSelect = { restriction = it }
                )
                OtherBox(
                    options = restrictionOther,
                    onSelect = { restrictionOther = it }
                )
            }
            Text("口味偏好:", style = MaterialTheme.typography.titleLarge)
            Card{
                MultiOptionBoxes(
                    options = tasteList,
                    selected = taste,
                    onSelect = { taste = it }
                )
                OtherBox(
                    options = tasteOther,
                    onSelect = { tasteOther = it }
                )
            }
            // Shows the id carried by the loaded record, which for a new member is whatever
            // DEFAULT_ELDER holds.
            Text(
                text = "成员编号：${myElder.elderId}",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                textAlign = TextAlign.Right,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

@Composable
fun MultiOptionBoxes(
    options: List<String>,
    selected: List<String>,
    onSelect: (List<String>) -> Unit
) {
    // The left column gets the larger half when the count is odd: 8 options give 4 and 4, 5 give 3
    // and 2, and 0 gives two empty columns.
    val columnSize = (options.size + 1) / 2
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // Both columns receive the full selected list, so a toggle in either column returns
            // the whole updated selection to onSelect.
            ColumnBoxes(
                options = options.subList(0, columnSize),
                selected = selected,
                onSelect = onSelect
            )
        }
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            ColumnBoxes(
                options = options.subList(columnSize, options.size),
                selected = selected,
                onSelect = onSelect
            )
        }
    }
}

@Composable
fun ColumnBoxes(options: List<String>, selected: List<String>, onSelect: (List<String>) -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        options.forEach { opt ->
            val isSelected = opt in selected
            // Ignores the Boolean passed by the checkbox and toggles from isSelected instead, so
            // clicking the row and clicking the checkbox behave the same.
            CheckboxRow(
                text = opt,
                checked = isSelected,
                onCheckedChange = {
                    onSelect(
                        if (isSelected) {
                            // List minus removes only the first matching element, and plus
                            // appends, so the saved order follows click order rather than option
                            // order.
                            selected - opt
                        } else {
                            selected + opt
                        }
                    )
                }
            )
        }
    }
}

@Composable
fun CheckboxRow(text: String, checked: Boolean, onCheckedChange: ((Boolean) -> Unit)?) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.clickable {
            // Sends the opposite of the current state, which matches what Checkbox would pass;
            // with a null callback neither the row nor the box changes anything.
            onCheckedChange?.invoke(!checked)
        }
    ) {
        Checkbox(checked = checked, onCheckedChange = onCheckedChange)
        Text(
            text = text,
            modifier = Modifier.padding(start = 4.dp),
            fontSize = 18.sp
        )
    }
}

@Composable
fun OtherBox(options: List<String>, onSelect: (List<String>) -> Unit) {
    // Seeded once from the incoming options joined with commas; after that, this local text and
    // not options is what the field shows.
    var other by remember { mutableStateOf(options.joinToString(", ")) }
    // The checkbox state comes from the parent's list, not from the text: it is ticked whenever
    // that list has any entry, even a blank placeholder.
    val showOtherString = options.isNotEmpty()
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth()
            .padding(end = 20.dp)
            .padding(bottom = 10.dp)
    ) {
        Checkbox(
            checked = showOtherString,
            onCheckedChange = {
                if (showOtherString) {
                    // Unticking clears both the parent's list and the local text, and the empty
                    // list then disables the field on recomposition.
                    onSelect(emptyList())
                    other = ""
                } else {
                    other = ""
                    // A one-element blank list makes the parent list non-empty, so the box shows
                    // checked and the field is enabled; otherSplit drops the blank entry on the
                    // next commit, and saving drops it if there was none.
                    onSelect(listOf(""))
                }
            }
        )
        TextField(
            value = other,
            onValueChange = { other = it },
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged {
                    // Commits only on losing focus, so typing never touches the parent's list. The
                    // text is then rewritten in normalised form; for example, a ,b;c becomes a, b,
                    // c.
                    if (!it.isFocused) {
                        val nOptions: List<String> = otherSplit(other)
                        onSelect(
                            nOptions
                        )
                        other = nOptions.joinToString(", ")
                    }
                },
            enabled = showOtherString,
            textStyle = TextStyle(fontSize = 18.sp),
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.White.copy(alpha = 0.75f),
                unfocusedContainerColor = Color.White.copy(alpha = 0.5f),
            ),
        )
    }

}

fun otherSplit(longString: String): List<String> {
    // Splits on spaces, ASCII and full-width commas, the enumeration comma and semicolons, then
    // drops the empty pieces that adjacent separators leave. A blank string therefore yields an
    // empty list, and no entry can contain a space.
    return longString.split(Regex("[ ,，、;]"))
        .filter { it.isNotBlank() }
}
