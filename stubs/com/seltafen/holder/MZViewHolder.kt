// Stand-in for MZBannerView's MZViewHolder (com.github.pinguo-zhouwei:MZBannerView, JitPack only, not served;
// the app carries it renamed to com.seltafen): builds one page view and binds a data item to it.
package com.seltafen.holder

import android.content.Context
import android.view.View

interface MZViewHolder<T> {
    fun createView(context: Context): View

    fun onBind(context: Context, position: Int, data: T)
}
