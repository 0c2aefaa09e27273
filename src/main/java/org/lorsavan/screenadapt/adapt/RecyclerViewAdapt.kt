package org.lorsavan.screenadapt.adapt

import androidx.recyclerview.widget.RecyclerView

///
// 适配 RecyclerView 的列数：竖屏 port 列，横屏 land 列。
///
class RecyclerViewAdapt(view: RecyclerView?, port: Int, land: Int) : SpanCountAdjuster(view, port, land)
