/*
 * Inflates the main activity layout and both widget layouts through their generated binding
 * classes, using an AppCompat-themed inflater. For each binding it checks that one field holds the
 * view with the matching id.
 */
package com.test.airpodspowertool

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import com.test.airpodspowertool.databinding.ActivityMainBinding
import com.test.airpodspowertool.databinding.FourItemWidgetBinding
import com.test.airpodspowertool.databinding.TwoItemWidgetBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingTest {
    @Test
    fun bindingsBindTheirLayouts() {
        val inflater = LayoutInflater.from(ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar))
        assertEquals(R.id.startBtn, ActivityMainBinding.inflate(inflater).startBtn.id)
        assertEquals(R.id.secondLineLayout, FourItemWidgetBinding.inflate(inflater).secondLineLayout.id)
        assertEquals(R.id.mainProgress, TwoItemWidgetBinding.inflate(inflater).mainProgress.id)
    }
}
