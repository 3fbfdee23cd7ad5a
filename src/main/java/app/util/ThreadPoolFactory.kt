/*
 * Builds a fixed-size thread pool whose threads come from a PoolThreadFactory given the daemon
 * flag.
 */
package app.util

import concurrent.PoolThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadPoolFactory {

	/**
	 * 创建默认的执行器服务线程池
	 * @param daemon 传给线程工厂的标志
	 * @return 配置好的 ExecutorService 实例
	 */
	fun createDefaultExecutor(daemon: Boolean): ExecutorService {
		val coreCount = Runtime.getRuntime().availableProcessors()
		// Clamps the pool size to 2 through 4, so 8 cores give min(7, 4) = 4, and 2 cores give 1,
		// which rises to 2.
		val poolSize = maxOf(2, minOf(coreCount - 1, 4))
		
		val factory = PoolThreadFactory(daemon)
		return Executors.newFixedThreadPool(poolSize, factory)
	}
}
