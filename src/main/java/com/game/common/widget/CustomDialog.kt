/*
 * Builds a styled dialog through a mutable Builder. Callers set the title, message, button texts,
 * colors, listeners and an optional extra view, then create() inflates the layout and applies each
 * field to its view. Fields are read only inside create(), so any change made afterwards does not
 * reach a dialog already built. A button whose text is empty is hidden, and a button shown alone
 * gets a fixed minimum width instead of a layout weight. Button and close clicks dismiss the
 * dialog before running the caller's listener.
 */
package com.game.common.widget

import android.content.Context
import android.content.DialogInterface
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatDialog
import com.game.common.R
import com.game.common.extension.dpToPx
import kotlin.math.min
import androidx.core.text.HtmlCompat
import unnamed.inflateLayout
import unnamed.setContentWithParams
import unnamed.throttleClick

/**
 * The constructor is private, so instances come only from Builder.create(), which always applies
 * CommonDialogStyle and the custom layout.
 */
class CustomDialog private constructor(
    context: Context,
    themeResId: Int
) : AppCompatDialog(context, themeResId) {

    companion object {
        fun createBuilder(context: Context) = Builder(context)
    }

    class Builder(val context: Context) {

        @JvmField
        var title: CharSequence? = null
        @JvmField
        var message: CharSequence? = null

        @JvmField
        var negativeText: CharSequence? = null
        @JvmField
        var positiveText: CharSequence? = null

        /**
         * For every color field, zero means the layout's own text color is kept; the setters
         * ignore zero, so once a color is set they cannot clear it.
         */
        @JvmField
        var titleColor = 0

        @JvmField
        var messageColor = 0

        @JvmField
        var negativeColor = 0
        @JvmField
        var positiveColor = 0

        /**
         * This is the child position passed to addView in the container; setCustomView resets it
         * to 0, which inserts the view first.
         */
        @JvmField
        var customViewIndex = 0
        @JvmField
        var customView: View? = null

        @JvmField
        var cancelable = true
        @JvmField
        var canceledOnTouchOutside = false

        @JvmField
        var onShowListener: DialogInterface.OnShowListener? = null
        @JvmField
        var onCancelListener: DialogInterface.OnCancelListener? = null
        @JvmField
        var onDismissListener: DialogInterface.OnDismissListener? = null

        @JvmField
        var negativeListener: View.OnClickListener? = null
        @JvmField
        var positiveListener: View.OnClickListener? = null

        /**
         * The close button is shown only when this and cancelable are both true.
         */
        @JvmField
        var closeVisible = true

        fun create(): CustomDialog {
            val dialog = CustomDialog(context, R.style.CommonDialogStyle)
            val rootView = dialog.inflateLayout(R.layout.layout_dialog_custom)

            val display = rootView.context.resources.displayMetrics
            // The minimum width is 80% of the shorter screen side; for a 1080x2340 screen that is
            // 864 px.
            val minSize = min(display.widthPixels, display.heightPixels)
            rootView.minimumWidth = (minSize * 0.8F).toInt()

            val titleTextView = rootView.findViewById<TextView>(R.id.dialog_custom_title)
            // A null or empty title leaves the layout's own title text in place rather than
            // clearing it.
            if (!title.isNullOrEmpty()) {
                titleTextView.text = title
            }

            if (titleColor != 0) {
                titleTextView.setTextColor(titleColor)
            }
            titleTextView.invalidate()

            val messageTextView = rootView.findViewById<TextView>(R.id.dialog_custom_message)

            // An empty message is cleared and hidden with GONE, so it takes no space in the
            // layout.
            if (message.isNullOrEmpty()) {
                messageTextView.text = ""
                messageTextView.visibility = View.GONE
            } else {
                messageTextView.visibility = View.VISIBLE
                // A Spanned message is used as is and keeps its own styling, so messageColor is
                // applied only to plain text. Plain text is HTML-escaped and then parsed back, so
                // characters such as < appear literally instead of acting as markup.
                messageTextView.text = message.takeIf { it is Spanned } ?: run {
                    if (messageColor != 0) {
                        messageTextView.setTextColor(messageColor)
                    }
                    HtmlCompat.fromHtml(TextUtils.htmlEncode(message.toString()), HtmlCompat.FROM_HTML_MODE_LEGACY)
                }
                // Gravity can only be chosen once lineCount is known after layout; the listener
                // removes itself after its first call.
                messageTextView.viewTreeObserver.addOnGlobalLayoutListener(MessageGravityListener(messageTextView))
            }

            // The custom view goes into the container at customViewIndex, ahead of any children
            // that follow that position.
            customView?.let {
                rootView.findViewById<LinearLayout>(R.id.dialog_custom_container)
                    .addView(it, customViewIndex)
            }

            val closeView = rootView.findViewById<View>(R.id.dialog_custom_close)
            closeView.visibility = if (closeVisible && cancelable) View.VISIBLE else View.GONE
            // The close button only dismisses; callers observe this through onDismissListener, not
            // through a button listener.
            closeView.setOnClickListener { view ->
                view.throttleClick { dialog.dismiss() }
            }

            val negativeTextView = rootView.findViewById<TextView>(R.id.dialog_custom_button_negative)

            if (negativeText.isNullOrEmpty()) {
                negativeTextView.visibility = View.GONE
            } else {
                negativeTextView.visibility = View.VISIBLE
                // With no positive button, the negative one loses its weight and gets a 146 dp
                // minimum width, so it does not stretch across the row alone.
                if (positiveText.isNullOrEmpty()) {
                    negativeTextView.minWidth = negativeTextView.context.dpToPx(
                        146F
                    )
                    val params = negativeTextView.layoutParams as LinearLayout.LayoutParams
                    params.weight = 0F
                    negativeTextView.layoutParams = params
                }
                negativeTextView.text = negativeText
                if (negativeColor != 0) {
                    negativeTextView.setTextColor(negativeColor)
                }
                // dismiss() runs before the caller's listener, and a null listener still
                // dismisses.
                negativeTextView.setOnClickListener { view ->
                    view.throttleClick {
                        dialog.dismiss()
                        negativeListener?.onClick(view)
                    }
                }
            }

            val positiveTextView = rootView.findViewById<TextView>(R.id.dialog_custom_button_positive)

            if (positiveText.isNullOrEmpty()) {
                positiveTextView.visibility = View.GONE
            } else {
                positiveTextView.visibility = View.VISIBLE
                // This mirrors the negative button: a lone positive button gets a 146 dp minimum
                // width and zero weight.
                if (negativeText.isNullOrEmpty()) {
                    positiveTextView.minWidth = positiveTextView.context.dpToPx(
                        146F
                    )
                    val params = positiveTextView.layoutParams as LinearLayout.LayoutParams
                    params.weight = 0F
                    positiveTextView.layoutParams = params
                }
                positiveTextView.text = positiveText
                if (positiveColor != 0) {
                    positiveTextView.setTextColor(positiveColor)
                }
                positiveTextView.setOnClickListener { view ->
                    view.throttleClick {
                        dialog.dismiss()
                        positiveListener?.onClick(view)
                    }
                }
            }

            // The content width is 85% of the shorter screen side; for a 1080 px side that is 918
            // px, just above the 864 px minimum width set earlier.
            val maxWidth = run {
                val screenWidth = dialog.context.resources.displayMetrics.widthPixels
                val screenHeight = dialog.context.resources.displayMetrics.heightPixels
                val smallerWidth = min(screenWidth, screenHeight)
                (smallerWidth * 0.85F).toInt()
            }

            dialog.setContentWithParams(rootView, ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Cancelable also affected close-button visibility above; here it controls back-press
            // cancelling.
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            dialog.setOnCancelListener(onCancelListener)
            dialog.setOnShowListener(onShowListener)
            dialog.setOnDismissListener(onDismissListener)

            return dialog
        }

        fun setCustomView(value: View?): Builder {
            customView = value
            customViewIndex = 0
            return this
        }

        fun setCustomViewAt(value: View?, index: Int): Builder {
            customView = value
            customViewIndex = index
            return this
        }

        /**
         * A resource id of 0 becomes an empty string, which hides the button; otherwise getText
         * keeps any styling in the resource.
         */
        fun setNegativeButton(textResId: Int, listener: View.OnClickListener?): Builder {
            negativeText = if (textResId == 0) "" else context.getText(textResId)
            negativeListener = listener
            return this
        }

        fun setNegativeButton(text: CharSequence?, listener: View.OnClickListener?): Builder {
            negativeText = text
            negativeListener = listener
            return this
        }

        fun setPositiveButton(textResId: Int, listener: View.OnClickListener?): Builder {
            positiveText = if (textResId == 0) "" else context.getText(textResId)
            positiveListener = listener
            return this
        }

        fun setPositiveButton(text: CharSequence?, listener: View.OnClickListener?): Builder {
            positiveText = text
            positiveListener = listener
            return this
        }

        /**
         * An id of 0 gives an empty title, which keeps the layout's default title text.
         */
        fun setTitle(textResId: Int): Builder {
            title = if (textResId == 0) "" else context.getText(textResId)
            return this
        }

        fun setTitle(title: CharSequence?): Builder {
            this.title = title
            return this
        }

        fun setTitleColor(@ColorInt color: Int): Builder {
            if (color != 0) {
                titleColor = color
            }
            return this
        }

        fun setCancelable(value: Boolean): Builder {
            cancelable = value
            return this
        }

        fun setCanceledOnTouchOutside(value: Boolean): Builder {
            canceledOnTouchOutside = value
            return this
        }

        /**
         * An id of 0 gives an empty message, which hides the message view.
         */
        fun setMessage(textResId: Int): Builder {
            message = if (textResId == 0) "" else context.getText(textResId)
            return this
        }

        fun setMessage(message: CharSequence?): Builder {
            this.message = message
            return this
        }

        fun setMessageColor(@ColorInt color: Int): Builder {
            if (color != 0) {
                messageColor = color
            }
            return this
        }

        fun setNegativeColor(@ColorInt color: Int): Builder {
            if (color != 0) {
                negativeColor = color
            }
            return this
        }

        fun setOnCancelListener(value: DialogInterface.OnCancelListener?): Builder {
            onCancelListener = value
            return this
        }

        fun setOnDismissListener(value: DialogInterface.OnDismissListener?): Builder {
            onDismissListener = value
            return this
        }

        fun setOnShowListener(value: DialogInterface.OnShowListener?): Builder {
            onShowListener = value
            return this
        }

        fun setPositiveColor(@ColorInt color: Int): Builder {
            if (color != 0) {
                positiveColor = color
            }
            return this
        }

        fun setCloseVisible(value: Boolean): Builder {
            closeVisible = value
            return this
        }

        // Centers short messages and left-aligns messages longer than two lines.
        class MessageGravityListener(private val view: TextView) :
            ViewTreeObserver.OnGlobalLayoutListener {
            /**
             * Two lines or fewer are centered; three or more lines take start gravity.
             */
            override fun onGlobalLayout() {
                view.gravity =
                    if (view.lineCount <= 2) Gravity.CENTER else Gravity.START
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }
}
