package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import com.baozi.o_sase.R
import com.github.kr328.clash.databinding.ActivityZacharyMainBinding

/** The main screen's view side, on the layout activity_zachary_main. */
class MainDesign(context: Context) : Design<Unit>(context) {
    private val binding: ActivityZacharyMainBinding =
        DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.activity_zachary_main, null, false)

    override val root: View
        get() = binding.root
}
