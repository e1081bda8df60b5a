/*
 * Converts dp to pixels using the screen density.
 */
package com.veltazo.mzhd.utils

import android.content.Context

object AbScreenUtils {
 fun dp2px(context: Context, dpValue: Int): Int {
  val density = context.resources.displayMetrics.density

  // Adding 0.5 rounds to nearest: 3 dp at density 1.5 gives 5.
  return (dpValue * density + 0.5f).toInt()
 }
}
