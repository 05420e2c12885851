/*
 * Two Glide helpers that build RequestOptions from flags and start loading into the ImageView.
 * They differ only in the default error drawable: load uses R.drawable.ic_sc_default and loadBase
 * uses 0. Both handle shape, crop, size and fade in the same steps.
 */
package com.eltalix.yitui.util

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.eltalix.yitui.R

fun ImageView.load(
        url: Any?,
        placeholder: Int = R.drawable.ic_sc_default,
        error: Int = R.drawable.ic_sc_default,
        isCircle: Boolean = false,
        isCenterCrop: Boolean = false,
        roundRadius: Int = 0,
        isCrossFade: Boolean = false,
        isForceOriginalSize: Boolean = false
) {
    val requestOptions = RequestOptions()
            .placeholder(placeholder)
            .error(error)
    // This changes the view's own scaleType, which persists and affects later loads into the view.
    if (isCenterCrop && scaleType != ImageView.ScaleType.CENTER_CROP) {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    // isCircle wins over roundRadius; if both are set, only the circle crop applies.
    if (isCircle) {
        // With CENTER_CROP the image is first cropped to the view and then shaped, because
        // transforms applies them in the order given.
        if (this.scaleType == ImageView.ScaleType.CENTER_CROP) {
            requestOptions.transforms(CenterCrop(), CircleCrop())
        } else {
            requestOptions.transform(CircleCrop())
        }
    } else if (roundRadius != 0) {
        if (this.scaleType == ImageView.ScaleType.CENTER_CROP) {
            requestOptions.transforms(CenterCrop(), RoundedCorners(roundRadius))
        } else {
            requestOptions.transform(RoundedCorners(roundRadius))
        }
    }
    if (isForceOriginalSize) {
        // SIZE_ORIGINAL makes Glide decode at the source's own dimensions instead of fitting the
        // view.
        requestOptions.override(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL)
    }
    // url is passed on as is, so any model Glide accepts works, such as a String, Uri, File or
    // resource id.
    val glideRequest = Glide.with(context).load(url).apply(requestOptions)
    if (isCrossFade) {
        glideRequest.transition(DrawableTransitionOptions.withCrossFade())
    }
    // Glide.with(context) ties the request to the lifecycle of the view's context.
    glideRequest.into(this)
}

/**
 * Same steps as load, but the error drawable defaults to 0 here instead of ic_sc_default.
 */
fun ImageView.loadBase(
        url: Any?,
        placeholder: Int = R.drawable.ic_sc_default,
        error: Int = 0,
        isCircle: Boolean = false,
        isCenterCrop: Boolean = false,
        roundRadius: Int = 0,
        isCrossFade: Boolean = false,
        isForceOriginalSize: Boolean = false
) {
    val requestOptions = RequestOptions()
            .placeholder(placeholder)
            .error(error)
    if (isCenterCrop && scaleType != ImageView.ScaleType.CENTER_CROP) {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    if (isCircle) {
        if (this.scaleType == ImageView.ScaleType.CENTER_CROP) {
            requestOptions.transforms(CenterCrop(), CircleCrop())
        } else {
            requestOptions.transform(CircleCrop())
        }
    } else if (roundRadius != 0) {
        if (this.scaleType == ImageView.ScaleType.CENTER_CROP) {
            requestOptions.transforms(CenterCrop(), RoundedCorners(roundRadius))
        } else {
            requestOptions.transform(RoundedCorners(roundRadius))
        }
    }
    if (isForceOriginalSize) {
        requestOptions.override(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL)
    }
    // The cross-fade below stays opt-in, so by default the image appears without a transition.
    val glideRequest = Glide.with(context).load(url).apply(requestOptions)
    if (isCrossFade) {
        glideRequest.transition(DrawableTransitionOptions.withCrossFade())
    }
    glideRequest.into(this)
}
