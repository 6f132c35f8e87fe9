/*
 * Shows a dialog with a swipeable banner of three fixed proof images, plus a circle indicator,
 * previous and next buttons, and a close button. Callers obtain it with create and show it.
 * onCreate builds the banner from the images list through ProofImageAdapter, and wires each button
 * with throttleClick.
 */
package com.game.fortune.recharge

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.game.common.extension.setOverScrollNever
import com.game.fortune.R
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import unnamed.throttleClick
import unnamed.inflateLayout
import unnamed.setWidthPercent

class RechargeFeedbackProofDialog private constructor(context: Context): AppCompatDialog(context, R.style.CommonDialogStyle) {
    
    companion object {
        fun create(context: Context): RechargeFeedbackProofDialog {
            return RechargeFeedbackProofDialog(context)
        }
    }

    /**
     * Each item is a drawable resource id, bound straight into the holder's image view.
     */
    class ProofImageAdapter(images: List<Int>): BannerImageAdapter<Int>(images) {
        override fun onBindView(holder: BannerImageHolder, data: Int, position: Int, size: Int) {
            holder.imageView.setImageResource(data)
        }
    }

    /**
     * The order of this list sets the page order in the banner.
     */
    private val images: List<Int> = listOf(
        R.drawable.recharge_proof_paytm,
        R.drawable.recharge_proof_phonepe,
        R.drawable.recharge_proof_gpay,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = inflateLayout(R.layout.layout_dialog_recharge_feedback_proof)

        val banner = view.findViewById<Banner<Int, BannerImageAdapter<Int>>>(R.id.dialog_recharge_feedback_proof_banner)
        // Turns off the overscroll effect on the banner's inner ViewPager2.
        banner.getViewPager2().setOverScrollNever()
        banner.setIndicator(CircleIndicator(banner.context))
        banner.setAdapter(ProofImageAdapter(images))

        // Previous and next each compute their target from the banner's current item, one step
        // back or forward, with smooth scrolling.
        view.findViewById<View>(R.id.dialog_recharge_feedback_proof_previous).setOnClickListener {
            it.throttleClick {
                banner.setCurrentItem(banner.currentItem - 1, true)
            }
        }
        view.findViewById<View>(R.id.dialog_recharge_feedback_proof_next).setOnClickListener {
            it.throttleClick {
                banner.setCurrentItem(banner.currentItem + 1, true)
            }
        }
        view.findViewById<View>(R.id.dialog_recharge_feedback_proof_close).setOnClickListener {
            it.throttleClick {
                dismiss()
            }
        }

        setWidthPercent(view)
        // The back key cancels the dialog, but a touch outside it does not.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

}
