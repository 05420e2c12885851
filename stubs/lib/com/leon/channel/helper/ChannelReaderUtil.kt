// Stand-in for VasDolly (com.leon.channel.helper.ChannelReaderUtil). The channel is a value written
// into the APK when it is packaged; this build packages no such APK (under Robolectric there is none),
// so the stand-in reads none and answers null, as the library does for an APK without a channel.
package com.leon.channel.helper

import android.content.Context

object ChannelReaderUtil {

    fun getChannel(context: Context): String? = null
}
