/*
 * Checks the family screens against the stub: sorting and searching members pushed from elsewhere,
 * adding a member with every field filled, and showing, editing and deleting a member. The elder
 * helper builds the stub's member record with fixed allergen and taste lists, using an id made of
 * the user name and member name.
 */
package com.brivafen.autodishes

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "h760dp") // tall enough to show three rows of the list at once
class FamilyJobsTest : AppTest() {

    private fun elder(user: ApiUser, name: String, gender: String, age: Int) = """{"elder_id":"${user.name}_$name",
        "name":"$name","gender":"$gender","age":$age,"allergens":["花生/坚果"],"diseases":[],"dietary_restriction":[],
        "taste_preferences":["软烂"],"is_deleted":false,"updated_at":"","created_at":""}"""

    @Test
    fun myFamilyListSortsSearchesAndPullsMembersSyncedElsewhere() {
        val user = ApiUser()
        logIn(user.name)
        waitFor("测试之家 (0)")
        // These records are pushed straight to the stub, so only the pull to refresh below brings
        // them into the app.
        user.push("elder", elder(user, "王大爷", "MALE", 70), elder(user, "李奶奶", "FEMALE", 88),
            elder(user, "赵奶奶", "FEMALE", 79))
        pullToRefresh()
        waitFor("测试之家 (3)")
        assertOrder("李奶奶", "王大爷", "赵奶奶")
        sortBy("菜单", "按姓名排序  ↑", "按姓名排序")
        // Picking the active name sort again reverses it. Age then sorts ascending, 70, 79, 88.
        assertOrder("赵奶奶", "王大爷", "李奶奶")
        sortBy("菜单", "按姓名排序  ↓", "按年龄排序")
        assertOrder("王大爷", "赵奶奶", "李奶奶")
        sortBy("菜单", "按年龄排序  ↑", "按性别排序")
        // The gender sort puts the one MALE member first.
        assertOrder("王大爷", "李奶奶", "赵奶奶")
        clickIcon("菜单")
        click("搜索成员")
        type("成员姓名", "奶奶")
        click("搜索")
        waitFor("测试之家 (2)")
        waitFor("搜索结果：奶奶")
        assertOrder("李奶奶", "赵奶奶")
        Espresso.pressBack()
        waitFor("测试之家 (3)")
    }

    @Test
    fun addMemberWithEveryFieldStoresAndSyncsIt() {
        val user = ApiUser()
        logIn(user.name)
        clickIcon("添加成员")
        waitFor("新增家庭成员")
        type("姓名", "钱奶奶")
        type("年龄", "78")
        // Selectable nodes are indexed in drawing order, so index 1 is the second radio option.
        compose.onAllNodes(isSelectable())[1].performSemanticsAction(SemanticsActions.OnClick) // radio 女
        listOf("海鲜", "高血压", "辛辣", "清淡").forEach { click(it) }
        // The allergens' "other" box: its checkbox follows the 8 presets, its field follows 姓名 and 年龄.
        compose.onAllNodes(isToggleable())[8].performSemanticsAction(SemanticsActions.OnClick)
        // The full-width comma splits this text into two allergens, which join the checked 海鲜 in
        // the stored list.
        compose.onAllNodes(hasSetTextAction())[2].performTextReplacement("芝麻，虾皮")
        click("保存成员信息")
        waitFor("测试之家 (1)")
        click("钱奶奶")
        listOf("性别：女", "年龄：78岁", "过敏源：海鲜、芝麻、虾皮", "疾病：高血压", "饮食忌口：辛辣", "口味偏好：清淡")
            .forEach { waitFor(it) }
        // This checks for substrings of the record's JSON text, so the field order on the stub
        // doesn't matter.
        waitUntil("the stub holds the new member") { user.named("elder")["钱奶奶"]?.toString()?.let { r ->
            listOf("\"FEMALE\"", "\"age\":78", "[\"海鲜\",\"芝麻\",\"虾皮\"]", "[\"高血压\"]", "[\"辛辣\"]", "[\"清淡\"]")
                .all { it in r } } == true }
    }

    @Test
    fun memberDetailsShowEditAndDeleteSynced() {
        val user = ApiUser()
        user.push("elder", elder(user, "孙爷爷", "MALE", 85))
        logIn(user.name)
        click("孙爷爷")
        // 疾病：无 is what shows for the pushed record's empty diseases list.
        listOf("家人详情", "性别：男", "年龄：85岁", "过敏源：花生/坚果", "疾病：无", "口味偏好：软烂").forEach { waitFor(it) }
        click("编辑")
        waitFor("编辑成员信息")
        type("年龄", "86")
        click("保存成员信息")
        waitFor("年龄：86岁")
        waitUntil("the stub holds the new age") { user.named("elder")["孙爷爷"]?.get("age")?.asInt == 86 }
        click("删除")
        waitFor("确认删除")
        click("确定")
        waitFor("测试之家 (0)")
        // Deletion keeps the record on the stub, marked is_deleted.
        waitUntil("the stub holds the deletion") { user.named("elder")["孙爷爷"]?.get("is_deleted")?.asBoolean == true }
    }
}
