package app.util

/**
 * 类型转换工具类
 */
object GeometryConverters {
	/**
	 * 将 n_2 转换为 j
	 */
	fun toPositionAndSize(source : x2.n_2) : x2.j {
		return x2.j(
			source.a,
			source.t
		)
	}

	/**
	 * 将 b_2 转换为 g_2
	 * 注意：这可能导致精度损失，因为浮点坐标会被四舍五入为整数
	 */
	fun toIntRect(rect : a0.b_2) : I0.g_2 {
		// Math.round rounds halves upward: 2.5 gives 3, -2.5 gives -2.
		return I0.g_2(
			Math.round(rect.a),
			Math.round(rect.b),
			Math.round(rect.c),
			Math.round(rect.d)
		)
	}
}
