/*
 * Wraps decoding of an asset stream into a BitmapDrawable sized to its own bitmap.
 */
package app.common

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import java.io.InputStream

/** Decodes a flag image from the assets. */
object DrawableLoader {
    /**
     * Decoding happens in the constructor. Closing the stream is left to the caller.
     */
    class FlagDrawable(context: Context, input: InputStream) : BitmapDrawable(context.resources, BitmapFactory.decodeStream(input)) {
        /**
         * A drawable has no bounds until they are set, so it draws nothing when shown through
         * compound drawables unless this runs first.
         */
        fun prepare() = setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    fun load(context: Context, input: InputStream) = FlagDrawable(context, input)
}
