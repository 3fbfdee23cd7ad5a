package app.callbacks

import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.vo.MsgVo

/**
 * 设置适配器数据，并通知数据发生变化
 *
 * @param myFragment 我的碎片
 * @param vo_0 消息信息
 * @return Unit
 */
suspend fun setAdapterMsgCoroutine(myFragment: MyFragment, vo_0: MsgVo) {
    // notifyDataSetChanged must run on the main thread, so call this from a main-thread coroutine.
    myFragment.adapter.msg = vo_0
    myFragment.adapter.notifyDataSetChanged()
}
