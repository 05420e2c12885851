// Stand-in for the DouYin open SDK (com.bytedance.sdk.open.aweme.common.model.BaseReq).
package com.bytedance.sdk.open.aweme.common.model

abstract class BaseReq
