/*
 * One feedback image slot; type 0 means placeholder, otherwise url is shown.
 */
package com.eltalix.yitui.dslitem

import java.io.File

data class FeedbackImageBean(var type: Int = 0, var url: String = "", var path: File = File(""))
