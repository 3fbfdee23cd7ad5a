/*
 * Drops the message held by the fragment's adapter and redraws its list without it.
 */
package app.callbacks

import com.xb.xboardnext.ui.MyFragment

/**
 * 清空适配器，并通知数据发生变化
 *
 * @param myFragment 我的碎片
 */
suspend fun clearAdapterCoroutine(myFragment: MyFragment) {
    myFragment.adapter.msg = null
    myFragment.adapter.notifyDataSetChanged()
}
