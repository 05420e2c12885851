/*
 * Describes an APK release. updateDescription may be null, and updateTime has no fixed type.
 */
package com.eltalix.yitui.model

data class ApkData(
    val apkUrl: String,
    val channelValue: String,
    val id: Int,
    val isConstraint: Int,
    val updateDescription: String?,
    val updateTime: Any ,
    val versions: String
)
