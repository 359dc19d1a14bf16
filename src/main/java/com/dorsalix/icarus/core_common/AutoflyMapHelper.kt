/*
 * Builds map marker graphics: it turns drawables into bitmaps that can be tinted, and builds
 * waypoint and label ShapeDrawables that paint themselves on demand. The waypoint and label
 * builders work out pixel sizes once from the display density. They capture those sizes, with the
 * colors and text, in an anonymous Shape whose draw runs each time the drawable is rendered. The
 * waypoint shape draws the pointer first, then the circles over its base, then the centered text
 * on top.
 */
package com.dorsalix.icarus.core_common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.Shape

import androidx.appcompat.content.res.AppCompatResources

object AutoflyMapHelper {
    // Draws the text centered inside the canvas clip bounds.
    private fun Canvas.drawTextCenter(paint: Paint, text: String) {
        val r = Rect()
        getClipBounds(r)
        val cHeight = r.height()
        val cWidth = r.width()
        paint.textAlign = Paint.Align.LEFT
        paint.getTextBounds(text, 0, text.length, r)
        val x = cWidth / 2f - r.width() / 2f - r.left
        // Places the baseline so the middle of the text bounds meets the middle of the clip: with
        // cHeight 40 and bounds top -20, bottom 0, y = 20 + 10 - 0 = 30, so the ink spans 10 to
        // 30.
        val y = cHeight / 2f + r.height() / 2f - r.bottom
        drawText(text, x, y, paint)
    }

    fun bitmapFromDrawableRes(resourceId: Int, tintColor: Int? = null, context: Context): Bitmap? =
        convertDrawableToBitmap(
            AppCompatResources.getDrawable(context, resourceId),
            tintColor
        )

    fun bitmapFromDrawableRes(drawable: Drawable, tintColor: Int? = null): Bitmap? =
        convertDrawableToBitmap(drawable, tintColor)

    private fun convertDrawableToBitmap(
        sourceDrawable: Drawable?,
        tintColor: Int? = null
    ): Bitmap? {
        if (sourceDrawable == null) {
            return null
        }
        // An untinted BitmapDrawable hands back its own bitmap without drawing into a new one.
        return if (sourceDrawable is BitmapDrawable) {
            if (tintColor != null) {
                val source = sourceDrawable.bitmap
                val tinted = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
                // SRC_IN keeps each source pixel's alpha but replaces its color with tintColor, so
                // the icon keeps its shape in one flat color.
                val tintPaint = Paint().apply { colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN) }
                Canvas(tinted).drawBitmap(source, 0f, 0f, tintPaint)
                return tinted
            }
            sourceDrawable.bitmap
        } else {
            // copying drawable object to not manipulate on the same reference
            val constantState = sourceDrawable.constantState ?: return null
            val drawable = constantState.newDrawable().mutate()
            if (tintColor != null) {
                drawable.setTint(tintColor)
            }
            // The bitmap is sized from the intrinsic size; a drawable that reports no size, such
            // as -1, makes createBitmap throw.
            val bitmap: Bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
            )
            val canvas: Canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight())
            drawable.draw(canvas)
            bitmap
        }
    }

    fun getWaypointDrawable(
        context: Context,
        text: String,
        heading: Int? = null,
        sizeDp: Float = 32f,
        textSizePx: Float = 28f,
        circleOuterColor: Int = Color.GREEN,
        circleInnerColor: Int = Color.WHITE,
        alpha: Int = 255,
        textColor: Int = Color.BLACK,
    ): Drawable {
        val sizePx = sizeDp * context.resources.displayMetrics.density
        val trianglePaint = Paint().apply {
            isAntiAlias = true
            color = circleOuterColor
            this.alpha = alpha
        }
        val circlePaint = Paint().apply {
            isAntiAlias = true
            color = circleOuterColor
            this.alpha = alpha
        }
        // For example, 32dp at density 2 gives 64px, a ring radius of 0.6 * 64 / 2 = 19.2px and an
        // inner disc of 15.36px.
        val circleRadiusPx = 0.6f * sizePx / 2
        // The paint passed to draw belongs to the ShapeDrawable and is used only for the text; the
        // two local paints are reused by every draw call.
        val shape = object : Shape() {
            override fun draw(canvas: Canvas, paint: Paint) {
                if (heading != null) {
                    trianglePaint.alpha = alpha
                    trianglePaint.color = circleOuterColor
                    canvas.drawPointTriangle(sizePx, circleRadiusPx, heading.toFloat(), trianglePaint)
                }
                circlePaint.alpha = alpha
                // The color is set back to the outer color on each draw because the previous draw
                // left it at circleInnerColor.
                circlePaint.color = circleOuterColor
                canvas.drawCircle(sizePx / 2, sizePx / 2, circleRadiusPx, circlePaint)
                // Setting the color also sets its alpha, so the inner disc uses circleInnerColor's
                // own alpha rather than the alpha argument.
                circlePaint.color = circleInnerColor
                canvas.drawCircle(sizePx / 2, sizePx / 2, circleRadiusPx * 0.8f, circlePaint)
                paint.alpha = 255
                paint.color = textColor
                paint.textSize = textSizePx
                paint.typeface = Typeface.DEFAULT_BOLD
                canvas.drawTextCenter(paint, text)
            }
        }
        return ShapeDrawable(shape).apply {
            intrinsicWidth = sizePx.toInt()
            intrinsicHeight = sizePx.toInt()
        }
    }

    /**
     * Draws a triangle whose base spans the circle's diameter through the center and whose apex
     * reaches the top edge, then rotates it by bearing degrees about the center, clockwise on
     * screen.
     */
    fun Canvas.drawPointTriangle(
        sizePx: Float,
        circleRadiusPx: Float,
        bearing: Float,
        paint: Paint,
        offset: Float = 0f,
    ) {
        val half = sizePx / 2
        val path = Path().apply {
            moveTo(half - circleRadiusPx, half)
            lineTo(half + circleRadiusPx, half)
            // With offset 0 the apex sits at y 0; a positive offset lifts it sizePx * offset above
            // the top edge.
            lineTo(half, half - half - sizePx * offset)
            close()
        }
        val matrix = Matrix().apply {
            postRotate(bearing, half, half)
        }
        path.transform(matrix)

        drawPath(path, paint)
    }

    fun getRectTextDrawable(
        context: Context,
        text: String,
        textSizePx: Float = 20f,
        rectColor: Int = context.color(R.color.white_40),
        alpha: Int = 220,
        textColor: Int = context.color(R.color.black_60),
        cornerRadiusDp: Float = 2f,
        paddingDp: Int = 2,
    ): Drawable {
        // Set up the paint with which to draw.
        val paint = Paint().apply {
            isAntiAlias = true
            textSize = textSizePx
            color = textColor
            textAlign = Paint.Align.LEFT
        }
        // Get the text bounds (width and height).
        val w = paint.measureText(text)
        val fontMetrics = paint.fontMetrics
        // Ascent is negative, so descent - ascent is the full line height; for example, -18.5 and
        // 4.9 give 23.4px.
        val h = fontMetrics.descent - fontMetrics.ascent
        val paddingPx = paddingDp * context.resources.displayMetrics.density
        // With 2dp of padding at density 2 (4px), the height is 23.4 + 8 = 31.4px, which is
        // truncated to 31 for the intrinsic height.
        val heightPx = h + 2 * paddingPx
        val widthPx = w + 2 * paddingPx
        val cornerRadiusPx = cornerRadiusDp * context.resources.displayMetrics.density
        return ShapeDrawable(object : Shape() {
            override fun draw(canvas: Canvas, paint: Paint) {
                // Draw rectangle.
                paint.color = rectColor
                // Setting alpha after the color replaces rectColor's own alpha with the alpha
                // argument.
                paint.alpha = alpha
                canvas.drawRoundRect(0f, 0f, widthPx, heightPx, cornerRadiusPx, cornerRadiusPx, paint)
                // Draw text.
                paint.color = textColor
                paint.alpha = 255
                paint.textSize = textSizePx
                // A baseline at padding minus ascent puts the top of the ascent exactly paddingPx
                // below the top of the box.
                canvas.drawText(text, paddingPx, paddingPx - fontMetrics.ascent, paint)
            }
        }).apply {
            intrinsicWidth = widthPx.toInt()
            intrinsicHeight = heightPx.toInt()
        }
    }
}
