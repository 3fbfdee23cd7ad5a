/*
 * Converts a PlacedItem into a PositionAndSize with the same position and size, and a float Rect
 * into an IntRect.
 */
package app.util

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntRect

/**
 * 类型转换工具类
 */
object GeometryConverters {
	/**
	 * 将 PlacedItem 转换为 PositionAndSize
	 */
	fun toPositionAndSize(source : PlacedItem) : PositionAndSize {
		return PositionAndSize(
			source.position,
			source.size
		)
	}

	/**
	 * 将 Rect 转换为 IntRect
	 * 注意：这可能导致精度损失，因为浮点坐标会被四舍五入为整数
	 */
	fun toIntRect(rect : Rect) : IntRect {
		// Each edge rounds to the nearest integer with halves going up, so 1.5 becomes 2 and -1.5
		// becomes -1.
		return IntRect(
			Math.round(rect.left),
			Math.round(rect.top),
			Math.round(rect.right),
			Math.round(rect.bottom)
		)
	}
}
