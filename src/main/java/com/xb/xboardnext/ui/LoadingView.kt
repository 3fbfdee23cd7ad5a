/*
 * Image view that holds an animator turning its own rotation from 0 to 360 degrees; the animator
 * is created on the first getRotateAnim call and reused after that.
 */
package com.xb.xboardnext.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class LoadingView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private val rotateAnim: Lazy<ObjectAnimator> = lazy {
        ObjectAnimator.ofFloat(this, "rotation", 0f, 360f)
    }

    private fun getRotateAnim(): ObjectAnimator {

        return rotateAnim.value
    }

}
