// Stand-in for AndroidAutoSize (me.jessyan.autosize.unit.UnitsManager): which units are adapted.
package me.jessyan.autosize.unit

/**
 * Keeps the dp, sp and subunit choices; each setter returns this for chaining.
 */
class UnitsManager {

    var dpSupported = true
        private set
    var spSupported = true
        private set
    var subunits = Subunits.NONE
        private set

    fun setSupportDP(supported: Boolean) = apply { dpSupported = supported }

    fun setSupportSP(supported: Boolean) = apply { spSupported = supported }

    fun setSupportSubunits(subunits: Subunits) = apply { this.subunits = subunits }
}
