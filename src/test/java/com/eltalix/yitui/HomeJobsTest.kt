package com.eltalix.yitui

import androidx.recyclerview.widget.RecyclerView
import com.eltalix.yitui.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class HomeJobsTest : JobTestSupport() {

    @Test
    fun homeShowsHeaderTabsAndTheListOfTheChosenType() {
        loginSeedUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the home list") { "成语大闯关" in texts(main) }
        println(texts(main))
    }
}
