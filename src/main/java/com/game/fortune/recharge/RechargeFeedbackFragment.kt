/*
 * Lets the user pick a screenshot for a recharge order and submit it. The order id comes from the
 * restored bundle. The picker stores the chosen image in proofUri and previews it. Submit opens a
 * stream on that image and hands it, with the id, to the view model. When the view model reports
 * UpdateSubmitResult, the fragment shows a success toast and closes its activity. Nothing loads on
 * start, because loadData is empty.
 */
package com.game.fortune.recharge

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.game.common.base.BaseMVIFragment
import com.game.common.extension.showToast
import com.game.common.mvi.observeEvent
import com.game.fortune.R
import com.game.fortune.recharge.RechargeFeedbackViewModel.Action
import com.game.fortune.recharge.RechargeFeedbackViewModel.Result
import unnamed.throttleClick

/**
 * Sends the payment proof (a screenshot) of a recharge order that did not arrive (opened by
 * ContainerActivity.startRechargeFeedback with the order id).
 */
class RechargeFeedbackFragment : BaseMVIFragment<RechargeFeedbackViewModel>(), View.OnClickListener {

    private var orderId: String? = null
    private var proofUri: Uri? = null
    private lateinit var proofView: ImageView

    /**
     * Registered as a field so that it exists before the fragment starts, as the Activity Result
     * API requires. A cancelled pick returns null and keeps the earlier proof.
     */
    private val imagePicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            proofUri = uri
            proofView.setImageURI(uri)
        }
    }

    override fun getContentLayoutId(): Int = R.layout.fragment_recharge_feedback

    override fun onRestoreState(bundle: Bundle) {
        super.onRestoreState(bundle)
        // The order id is read only from this bundle key. Without the key the id stays null, and
        // the header is formatted with an empty id.
        orderId = bundle.getString("com.fortune.extra.orderId")
    }

    override fun initViews(rootView: View) {
        (findView(R.id.recharge_feedback_order_id) as TextView).text =
            String.format(getString(R.string.recharge_feedback_order_id), orderId ?: "")
        proofView = findView(R.id.recharge_feedback_proof)
        proofView.setOnClickListener(this)
        findView<View>(R.id.recharge_feedback_example).setOnClickListener(this)
        findView<View>(R.id.recharge_feedback_submit).setOnClickListener(this)
    }

    override fun initEvents() {
        super.initEvents()
        viewModel.results.observeEvent(lifecycleOwner) {
            when (it) {
                is Result.UpdateSubmitResult -> {
                    context.showToast(getString(R.string.recharge_feedback_submit_success))
                    // finish closes the whole host activity, not just this fragment.
                    activity?.finish()
                }
            }
        }
    }

    override fun onClick(v: View) {
        v.throttleClick {
            when (v.id) {
                // Any image type is accepted, and the picked Uri is held only in proofUri.
                R.id.recharge_feedback_proof -> imagePicker.launch("image/*")
                R.id.recharge_feedback_example -> RechargeFeedbackProofDialog.create(context).show()
                R.id.recharge_feedback_submit -> {
                    // The stream is opened only at submit time. With no proof picked, the stream
                    // is null and the empty-proof toast shows. Otherwise the open stream is handed
                    // to the view model.
                    val stream = proofUri?.let { requireContext().contentResolver.openInputStream(it) }
                    if (stream == null) {
                        context.showToast(getString(R.string.recharge_feedback_proof_empty))
                    } else {
                        viewModel.onAction(Action.SubmitFeedback(orderId, stream))
                    }
                }
            }
        }
    }

    override fun loadData() {}
}
