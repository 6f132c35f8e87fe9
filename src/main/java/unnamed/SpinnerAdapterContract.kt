/*
 * Declares what a PowerSpinnerView list adapter implements: its items and their count, the
 * selected index, and the listener told of a choice. updateItems takes a new list, and selectItem
 * makes a choice by position.
 */
package unnamed

import com.skydoves.powerspinner.OnSpinnerItemSelectedListener
import com.skydoves.powerspinner.PowerSpinnerView

/**
 * What a PowerSpinnerView's list adapter offers: its items, the selected index and the selection
 * listener.
 */
interface SpinnerAdapterContract<T> {
    fun getSelectedIndex(): Int

    fun setSelectedIndex(index: Int)

    fun getItemCount(): Int

    fun getPowerSpinnerView(): PowerSpinnerView

    fun getOnItemSelectedListener(): OnSpinnerItemSelectedListener<T>?

    fun setOnItemSelectedListener(listener: OnSpinnerItemSelectedListener<T>?)

    fun selectItem(position: Int)

    fun updateItems(itemList: List<T>)
}
