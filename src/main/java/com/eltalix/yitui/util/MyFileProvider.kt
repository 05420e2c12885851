/*
 * An empty FileProvider subclass that adds no behaviour.
 */
package com.eltalix.yitui.util

import androidx.core.content.FileProvider

class MyFileProvider : FileProvider()
