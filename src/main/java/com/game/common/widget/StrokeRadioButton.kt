/*
 * Draws the button text twice to outline it: first a thick FILL_AND_STROKE pass in the stroke
 * colour for the current state, then a normal fill pass in the text colour or an optional linear
 * gradient. The gradient shader is built only in onSizeChanged, so setLinearGradient must come
 * before the next size change. A drawing flag held across onDraw lets invalidate drop the repaint
 * requests raised by the colour swaps.
 */
package com.game.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatRadioButton
import com.game.common.R
import com.game.common.extension.dpToPx

/**
 * 描边文字圆点按钮
 */
class StrokeRadioButton(
    context: Context,
    attrs: AttributeSet? = null
) :
    AppCompatRadioButton(context, attrs) {

    private var strokeColors: ColorStateList? = null
    private var colors: IntArray? = null
    private var positions: FloatArray? = null
    private var strokeWidth: Float = 0f
    private var shader: Shader? = null
    // 0：水平渐变，其他：垂直渐变
    private var gradientOrientation = GradientOrientation.VERTICAL
    private var drawing = false

    init {
        if (attrs != null) {
            initAttributeSet(attrs)
        }
    }

    private fun initAttributeSet(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView)
        strokeColors = array.getColorStateList(R.styleable.StrokeTextView_strokeColor)
        // Defaults to 0.6 dp in pixels, so the outline is drawn unless the XML sets zero.
        strokeWidth = array.getDimensionPixelSize(
            R.styleable.StrokeTextView_strokeWidth,
            context.dpToPx(0.6f)
        ).toFloat()
        array.recycle()
        setStrokeWidth(strokeWidth)
    }

    private fun setColor(color: Int) {
        try {
            val field = javaClass.getDeclaredField("mCurTextColor")
            field.isAccessible = true
            field.set(this, color)
            field.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        paint.color = color
    }

    override fun invalidate() {
        // setTextColor inside onDraw requests an invalidate; dropping it keeps onDraw from
        // rescheduling itself endlessly.
        if (drawing) {
            return
        }
        super.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        drawing = true
        val strokeColors = strokeColors
        if (strokeWidth > 0 && strokeColors != null) {
            val oldTextColors = textColors
            // Stroke colour for the current state, such as checked or pressed, or transparent when
            // none matches.
            val strokeColor = strokeColors.getColorForState(drawableState, Color.TRANSPARENT)
            paint.shader = null
            paint.setShadowLayer(strokeWidth, 0f, 0f, 0)
            paint.style = Paint.Style.FILL_AND_STROKE
            paint.color = strokeColor
            paint.strokeWidth = strokeWidth
            // TextView draws with its own text colour rather than paint.color, so the outline
            // colour also goes through setTextColor.
            setTextColor(strokeColor)
            super.onDraw(canvas)
            // Restore the real text colours (their states too) before the fill pass draws over
            // the outline.
            setTextColor(oldTextColors)
        }
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        // The gradient replaces the text colour only in the fill pass; the stroke pass cleared the
        // shader so the outline stays solid.
        if (shader != null) {
            paint.shader = shader
        }
        super.onDraw(canvas)
        drawing = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (strokeWidth > 0) {
            paint.style = Paint.Style.FILL_AND_STROKE
            paint.strokeWidth = strokeWidth
            // Reserves room for the widened glyphs as the stroked text width plus 10 px.
            minWidth = (paint.measureText(text?.toString() ?: "") + 10f).toInt()
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (text.isNullOrEmpty()) {
            return
        }
        val colors = colors
        // Without text or gradient colours, the existing shader is left unchanged.
        if (colors == null || colors.isEmpty()) {
            return
        }
        // A vertical gradient spans one line's height, descent minus ascent; CLAMP continues the
        // end colour beyond it.
        shader = if (gradientOrientation == GradientOrientation.HORIZONTAL) {
            LinearGradient(
                0f, 0f, measuredWidth.toFloat(), 0f, colors,
                positions, Shader.TileMode.CLAMP
            )
        } else {
            val height = paint.descent() - paint.ascent()
            LinearGradient(
                0f, 0f, 0f, height, colors,
                positions, Shader.TileMode.CLAMP
            )
        }
    }

    /**
     * 设置渐变色
     */
    fun setLinearGradient(colors: IntArray, positions: FloatArray?, orientation: Int = GradientOrientation.HORIZONTAL) {
        // Only stored here; the orientation defaults to horizontal, while the field starts
        // vertical.
        this.colors = colors
        this.positions = positions
        gradientOrientation = orientation
    }

    fun setStrokeColor(@ColorInt strokeColor: Int) {
        // Applies one colour to every state, used from the next draw.
        strokeColors = ColorStateList.valueOf(strokeColor)
    }

    fun setStrokeWidth(strokeWidth: Float) {
        this.strokeWidth = strokeWidth
    }
}
