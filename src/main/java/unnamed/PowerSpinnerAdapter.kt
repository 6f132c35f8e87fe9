/*
 * Shows CharSequence items for a PowerSpinnerView in a RecyclerView and tracks which index is
 * selected. Each row copies its typeface, gravity, text size, colour, padding and optional height
 * from the spinner, so the list matches the spinner's look. Tapping a row calls selectItem. That
 * method records the new index, tells the spinner, rebinds all rows so only the selected one gets
 * the selected background, and then notifies the listener. updateItems replaces the whole list and
 * clears the selection.
 */
package unnamed

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener
import com.skydoves.powerspinner.PowerSpinnerView
import com.skydoves.powerspinner.databinding.PowerspinnerItemDefaultPowerBinding

class PowerSpinnerAdapter(private val powerSpinnerView: PowerSpinnerView) :
  RecyclerView.Adapter<PowerSpinnerAdapter.ItemViewHolder>(),
  SpinnerAdapterContract<CharSequence> {

  class ItemViewHolder(private val binding: PowerspinnerItemDefaultPowerBinding) : RecyclerView.ViewHolder(
    binding.root
  ) {
    fun bindItem(powerSpinnerView: PowerSpinnerView, item: CharSequence, isSelected: Boolean) {
      val itemLabel = binding.itemDefaultText
      itemLabel.text = item
      itemLabel.typeface = powerSpinnerView.typeface
      itemLabel.gravity = powerSpinnerView.gravity
      // getTextSize reports pixels, so passing it with COMPLEX_UNIT_PX keeps row text the same
      // size as the spinner's.
      itemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, powerSpinnerView.getTextSize())
      itemLabel.setTextColor(powerSpinnerView.currentTextColor)
      binding.root.setPadding(
        powerSpinnerView.paddingLeft,
        powerSpinnerView.paddingTop,
        powerSpinnerView.paddingRight,
        powerSpinnerView.paddingBottom
      )
      // Int.MIN_VALUE is treated as unset, and the row keeps its layout height in that case.
      if (powerSpinnerView.spinnerItemHeight != Int.MIN_VALUE) {
        binding.root.setHeight(powerSpinnerView.spinnerItemHeight)
      }
      // The else branch clears the background because view holders are recycled; without it, a
      // reused row that was once selected would keep its highlight.
      if (powerSpinnerView.spinnerSelectedItemBackground != null && isSelected) {
        binding.root.background = powerSpinnerView.spinnerSelectedItemBackground
      } else {
        binding.root.background = null
      }
    }
  }

  private var onItemSelectedListener: OnSpinnerItemSelectedListener<CharSequence>? = null
  /**
   * Starts from the spinner's own index. Here -1 means nothing is selected, as selectItem and
   * updateItems treat it.
   */
  private var selectedIndex: Int = powerSpinnerView.selectedIndex
  private val items = mutableListOf<CharSequence>()

  override fun getSelectedIndex(): Int {
    return selectedIndex
  }

  override fun setSelectedIndex(index: Int) {
    selectedIndex = index
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun getPowerSpinnerView(): PowerSpinnerView {
    return powerSpinnerView
  }

  override fun getOnItemSelectedListener(): OnSpinnerItemSelectedListener<CharSequence>? {
    return onItemSelectedListener
  }

  override fun setOnItemSelectedListener(listener: OnSpinnerItemSelectedListener<CharSequence>?) {
    onItemSelectedListener = listener
  }

  override fun selectItem(position: Int) {
    // -1 is ignored. Any other position must be inside items, because items[position] is read
    // without a check.
    if (position == -1) return
    // The old index is captured before it is overwritten so the listener can receive it. For
    // example, selecting 2 after 0 calls onItemSelected(0, items[0], 2, items[2]), and with no
    // prior selection the old item is null.
    val previousPosition = selectedIndex
    selectedIndex = position
    powerSpinnerView.notifyItemSelected(position, items[position])
    // Rebinds every row so the previous highlight is removed and the new one drawn.
    notifyDataSetChanged()
    onItemSelectedListener?.onItemSelected(
      previousPosition,
      if (previousPosition != -1) items[previousPosition] else null,
      position,
      items[position]
    )
  }

  override fun updateItems(itemList: List<CharSequence>) {
    items.clear()
    items.addAll(itemList)
    // Cleared so a stale index cannot point past the end of a shorter new list.
    selectedIndex = -1  // reset selectedIndex
    notifyDataSetChanged()
  }

  override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
    holder.bindItem(
      powerSpinnerView,
      items[position],
      selectedIndex == position,
    )
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
    val binding = PowerspinnerItemDefaultPowerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    val holder = ItemViewHolder(binding)
    binding.root.setOnClickListener {
      // Clicks are dropped while the holder has no adapter position, for example during removal or
      // before a pending data change is laid out.
      if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
        selectItem(holder.bindingAdapterPosition)
      }
    }
    return holder
  }
}
