/*
 * Records the spinner's chosen withdraw method in a shared Ref, which the code that created this
 * listener reads later. Choosing position 2 stores withdrawMethods element 2.
 */
package app.home

import android.view.View
import android.widget.AdapterView
import kotlin.jvm.internal.Ref

class WithdrawMethodSelectListener(private val selection: Ref.ObjectRef<Any?>, private val fragment: InviteFragment) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, selectedItemView: View?, position: Int, id: Long) {
        // Spinner positions must line up with withdrawMethods indices.
        selection.element = fragment.withdrawMethods.get(position)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // With nothing selected, the first method becomes the default.
        selection.element = fragment.withdrawMethods.get(0)
    }
}
