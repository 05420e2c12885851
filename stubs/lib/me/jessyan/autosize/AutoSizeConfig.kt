// Stand-in for AndroidAutoSize (me.jessyan.autosize.AutoSizeConfig): holds the unit settings.
package me.jessyan.autosize

import me.jessyan.autosize.unit.UnitsManager

class AutoSizeConfig private constructor() {

    val unitsManager = UnitsManager()

    companion object {
        private val instance = AutoSizeConfig()

        fun getInstance() = instance
    }
}
