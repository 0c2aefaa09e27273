/*
 * DiffUtil callback over two message lists. Items are matched by id and their contents are
 * compared with equals. A null list counts as empty, so DiffUtil never asks for any of its
 * positions.
 */
package org.zalrivan.morningdew.user

import androidx.recyclerview.widget.DiffUtil
import org.zalrivan.morningdew.entity.UserMessage

class MsgDiff() : DiffUtil.Callback() {

    private var oldList: List<UserMessage>? = null

    private var newList: List<UserMessage>? = null

    constructor(oldList: List<UserMessage>?, newList: List<UserMessage>?) : this() {
        this.oldList = oldList
        this.newList = newList
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        // Uses UserMessage equality. DiffUtil only passes positions below both sizes, so neither
        // list can be null here.
        return newList!![newItemPosition] == oldList!![oldItemPosition]

    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        //ID判断
       return if(newList!=null && oldList!=null){
            newList!![newItemPosition].id == oldList!![oldItemPosition].id
        }else{
           // Not reached from DiffUtil, since a null list reports size 0 and has no positions to
           // compare.
           newList == null && oldList == null
        }
    }

    override fun getNewListSize(): Int {

        return newList?.size ?: 0
    }

    override fun getOldListSize(): Int {

        return oldList?.size ?: 0
    }
}
