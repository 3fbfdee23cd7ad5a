/*
 * Bottom tab bar that inflates one equal-width tab per DockTab entry into a horizontal container
 * and slides a shared indicator view under the selected tab. Tapping a different tab updates
 * selectedTab and moves the indicator with an animation, while tapping the current tab does
 * nothing. The indicator's offset is worked out again from the container's current width on every
 * move.
 */
package com.xb.xboardnext.ui

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.xb.xboardnext.R

import components.DockTab

class BottomDockView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val indicator: View
    private val tabContainer: LinearLayout
    /**
     * The order of this list gives each tab the index that selectedTab and moveIndicator use.
     */
    private val tabs = listOf(
        DockTab(R.drawable.home, "home", "加速"),
        DockTab(R.drawable.nodes, "nodes", "节点"),
        DockTab(R.drawable.sub, "sub", "订阅"),
        DockTab(R.drawable.user, "user", "我的")
    )

    private var selectedTab = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_bottom_dock, this, true)
        indicator = findViewById(R.id.dock_indicator)
        tabContainer = findViewById(R.id.dock_tabs)

        // With four entries each tab gets a weight of 0.25. Because the params below set the width
        // to 0, these weights split the row evenly.
        val tabWeight = 1f / tabs.size

        tabs.forEachIndexed { index, tab ->
            val tabView = LayoutInflater.from(context)
                .inflate(R.layout.dock_tab, tabContainer, false)

            val icon = tabView.findViewById<ImageView>(R.id.tab_icon)
            val text = tabView.findViewById<TextView>(R.id.tab_text)

            icon.setImageResource(tab.iconRes)
            text.text = tab.title

            val layoutParams = LinearLayout.LayoutParams(
                0,
                LayoutParams.MATCH_PARENT,
                tabWeight
            )
            tabView.layoutParams = layoutParams

            tabView.setOnClickListener {
                if (index != selectedTab) {
                    selectedTab = index
                    moveIndicator(index, animated = true)
                }
            }

            tabContainer.addView(tabView)
        }

        moveIndicator(0, animated = false)
    }

    fun moveIndicator(index: Int, animated: Boolean) {
        // The indicator is offset 5px into the selected tab.
        val indicatorMargin = 5
        // Integer division: a 1080 px container gives 270 px per tab, so index 2 lands at 270 * 2
        // + 5 = 545. Before layout the width is 0, so every index maps to 5.
        val tabWidth = tabContainer.width / tabs.size
        val targetTranslation = tabWidth * index + indicatorMargin

        if (animated) {
            // The animation starts from the indicator's current offset, so a tap during a running
            // animation starts a new animator from wherever the indicator is.
            ValueAnimator.ofFloat(indicator.translationX, targetTranslation.toFloat()).apply {
                duration = 480
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { animator ->
                    indicator.translationX = animator.animatedValue as Float
                }
                start()
            }
        } else {
            indicator.translationX = targetTranslation.toFloat()
        }
    }
}
