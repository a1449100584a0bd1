/*
 * Shows the given text as a short toast in the given context.
 */
package com.test.airpodspowertool.util

import android.content.Context
import android.widget.Toast

class ToastUtil {
    companion object {
        fun show(ctx: Context, text: String) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show()
        }
    }
}
