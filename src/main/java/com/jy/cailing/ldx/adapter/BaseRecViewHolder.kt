package com.jy.cailing.ldx.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base holder for the rows of [BaseRecAdapter].
 */
open class BaseRecViewHolder(view: View) : RecyclerView.ViewHolder(view)
