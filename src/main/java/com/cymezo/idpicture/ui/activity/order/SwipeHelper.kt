/*
 * Adds left-swipe action buttons to a RecyclerView's rows. Building the helper attaches an
 * ItemTouchHelper and a touch listener to the list. onSwiped records the open row in
 * swipedPosition and fills buttons, and onChildDraw limits the slide and draws the buttons,
 * storing where each was drawn. onTouch closes the row at the next finger lift and runs the button
 * under it. Only one row is open at a time, and -1 means none.
 */
package com.cymezo.idpicture.ui.activity.order

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.util.AppUtil

/**
 * Swiping a row to the left uncovers the buttons that instantiateUnderlayButton gives it; a tap on
 * an uncovered button hands the row's adapter position to the button's action.
 */
abstract class SwipeHelper(activity: Activity, private val recyclerView: RecyclerView) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    private val buttonWidth = AppUtil.dpToPx(80f)
    private val buttons = mutableListOf<SwipeButton>()
    private var swipedPosition = -1

    init {
        // This replaces any touch listener already set on the list.
        recyclerView.setOnTouchListener { _, event -> onTouch(event) }
        ItemTouchHelper(this).attachToRecyclerView(recyclerView)
    }

    abstract fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder, buttons: MutableList<SwipeButton>)

    open fun isSwipeable(viewHolder: RecyclerView.ViewHolder): Boolean = true

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (isSwipeable(viewHolder)) super.getSwipeDirs(recyclerView, viewHolder) else 0

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        // A row swiped earlier closes when another one opens.
        if (swipedPosition != position && swipedPosition >= 0) {
            recyclerView.adapter?.notifyItemChanged(swipedPosition)
        }
        swipedPosition = position
        buttons.clear()
        instantiateUnderlayButton(viewHolder, buttons)
    }

    /**
     * A row counts as swiped once it is dragged 30% of its width, for example 324 px on a 1080 px
     * row.
     */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = 0.3f

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        var translationX = dX
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            // The swiped row draws the buttons that taps are checked against.
            val rowButtons = if (viewHolder.adapterPosition == swipedPosition) buttons
            else mutableListOf<SwipeButton>().also { instantiateUnderlayButton(viewHolder, it) }
            // The row stops where its buttons end.
            translationX = maxOf(dX, -buttonWidth.toFloat() * rowButtons.size)
            // Buttons are laid out right to left from the row's right edge, the first in the list
            // outermost. With buttonWidth at 240 px and two buttons, the row stops at -480 even
            // when dX is -700, and the buttons fill its last 480 px.
            var right = viewHolder.itemView.right.toFloat()
            rowButtons.forEach {
                val left = right - buttonWidth
                it.draw(c, RectF(left, viewHolder.itemView.top.toFloat(), right, viewHolder.itemView.bottom.toFloat()))
                right = left
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onTouch(event: MotionEvent): Boolean {
        if (swipedPosition < 0 || event.action != MotionEvent.ACTION_UP) return false
        val position = swipedPosition
        // Any finger lift while a row is open closes that row, hit or not. The position is saved
        // first because swipedPosition is reset before the action runs.
        val tapped = buttons.firstOrNull { it.contains(event.x, event.y) }
        swipedPosition = -1
        buttons.clear()
        recyclerView.adapter?.notifyItemChanged(position)
        tapped?.onClick?.invoke(position)
        // Returns true only when a button was hit, which consumes the event.
        return tapped != null
    }

    class SwipeButton(private val text: String, private val color: Int, val onClick: (Int) -> Unit) {
        private var bounds: RectF? = null

        fun draw(canvas: Canvas, rect: RectF) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = color
            canvas.drawRect(rect, paint)
            paint.color = 0xFFFFFFFF.toInt()
            paint.textSize = AppUtil.dpToPx(14f).toFloat()
            paint.textAlign = Paint.Align.CENTER
            // Subtracting half of descent plus ascent centers the text vertically: with an ascent
            // of -30 and a descent of 8, the baseline lies 11 px below the center.
            canvas.drawText(text, rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint)
            bounds = rect
        }

        /**
         * A button that has not been drawn yet has no bounds and takes no taps.
         */
        fun contains(x: Float, y: Float): Boolean = bounds?.contains(x, y) == true
    }
}
