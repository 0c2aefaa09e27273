// Stand-in for MZBannerView's MZHolderCreator (com.github.pinguo-zhouwei:MZBannerView, JitPack only, not served;
// the app carries it renamed to com.seltafen).
package com.seltafen.holder

fun interface MZHolderCreator<VH : MZViewHolder<*>> {
    fun createViewHolder(): VH
}
