/*
 * Draws outlined text: each frame paints the text twice through the inherited TextView drawing,
 * first thickened with FILL_AND_STROKE in the stroke colour, then filled on top in the normal text
 * colours or an optional linear gradient. The stroke colour and width come from XML attributes or
 * the setters, and setting a width also enlarges the text size by that width. A drawing flag
 * shared by onDraw and invalidate stops the colour swaps inside onDraw from scheduling more
 * redraws. setLinearGradient only stores the gradient, and the shader is built at the next size
 * change.
 */
package com.game.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import com.game.common.R
import com.game.common.extension.dpToPx

@Suppress("unused")
class StrokeTextView constructor(context: Context,
                                 attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    /**
     * A state list, so the outline colour can follow pressed or other drawable states; null means
     * onDraw skips the outline pass.
     */
    private var strokeColors: ColorStateList? = null
    private var strokeWidth = 0f

    init {
        if (attrs != null) initAttributeSet(attrs)
    }

    private fun initAttributeSet(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView)
        strokeColors = array.getColorStateList(R.styleable.StrokeTextView_strokeColor)
        // When the attribute is absent the width defaults to 0.6dp, rounded to whole pixels, so a
        // view declared in XML gets an outline as soon as a colour is set.
        strokeWidth = array.getDimensionPixelSize(R.styleable.StrokeTextView_strokeWidth, context.dpToPx(0.6F)).toFloat()
        array.recycle()
        // Goes through setStrokeWidth, so the XML text size grows by the stroke width: 30px text
        // with a 2px stroke becomes 32px.
        setStrokeWidth(strokeWidth)
    }

    // 反射写入 mCurTextColor
    private fun setColor(color: Int) {
        try {
            val field = StrokeTextView::class.java.getDeclaredField("mCurTextColor")
            field.isAccessible = true
            field.set(this, color)
            field.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        paint.color = color
    }

    override fun invalidate() {
        // setTextColor inside onDraw invalidates the view; ignoring those calls while drawing
        // keeps each frame from scheduling another.
        if (drawing) return
        super.invalidate()
    }

    private var drawing = false
    override fun onDraw(canvas: Canvas) {
        drawing = true
        if (strokeWidth > 0 && strokeColors != null) {
            val textColors = textColors
            // 设置笔触颜色
            val strokeColor = strokeColors!!.getColorForState(drawableState, 0)
            // Cleared so the gradient never tints the outline pass.
            paint.shader = null
            paint.setShadowLayer(strokeWidth, 0f, 0f, 0)
            paint.style = Paint.Style.FILL_AND_STROKE
            paint.color = strokeColor
            paint.strokeWidth = strokeWidth
            setTextColor(strokeColor)
            super.onDraw(canvas)
            // 恢复initial状态，绘制内芯
            setTextColor(textColors)
        }
        // 设置不同的style，绘制对应的内容
        paint.style = Paint.Style.FILL
        // The second pass fills only the glyphs, on top of the outline drawn just before.
        paint.strokeWidth = 0f
        //设置渐变色
        if (shader != null) paint.shader = shader
        super.onDraw(canvas)
        drawing = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The minimum width becomes the text width measured with the stroke paint plus 10px, so
        // 100px of text gives a minimum of 110.
        if (strokeWidth > 0) {
            // 更新画笔
            paint.style = Paint.Style.FILL_AND_STROKE
            paint.strokeWidth = strokeWidth
            // 更新最小宽度
            minWidth = (paint.measureText(this.text?.toString() ?: "") + 10f).toInt()
        }
        // 继续测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private var shader: Shader? = null
    private var colors: IntArray? = null
    private var positions: FloatArray? = null
    private var gradientOrientation: Int = 1
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // With empty text the previous shader, if any, is kept.
        if (text.isNullOrEmpty()) return
        if (colors != null && colors!!.isNotEmpty()) {
            // Horizontal spans the measured width; any other orientation spans one line's height,
            // from ascent to descent, and REPEAT tiles the colours beyond that span.
            if (gradientOrientation == LinearLayout.HORIZONTAL) {
                shader = LinearGradient(0f, 0f, measuredWidth.toFloat(), 0f, colors!!, positions, Shader.TileMode.REPEAT)
            } else {
                val height = paint.descent() - paint.ascent()
                shader = LinearGradient(0f, 0f, 0f, height, colors!!, positions, Shader.TileMode.REPEAT)
            }
        }
    }

    /**
     * Only stores the values; they take effect when onSizeChanged next runs.
     */
    fun setLinearGradient(colors: IntArray, positions: FloatArray?, orientation: Int = 0) {
        this.colors = colors
        this.positions = positions
        this.gradientOrientation = orientation
    }

    fun setStrokeWidth(strokeWidth: Float) {
        // Each call adds the width to whatever the current text size already is.
        this.strokeWidth = strokeWidth
        // 字号加上描边宽度
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + strokeWidth)
    }

    fun setStrokeColor(@ColorInt strokeColor: Int) {
        // One colour for every state.
        this.strokeColors = ColorStateList.valueOf(strokeColor)
    }
}
