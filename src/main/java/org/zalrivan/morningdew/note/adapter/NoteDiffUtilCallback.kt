/*
 * Lets DiffUtil match notes by guid, and then counts a matched pair as unchanged only when the two
 * notes are equal by equals.
 */
package org.zalrivan.morningdew.note.adapter

import androidx.recyclerview.widget.DiffUtil
import org.zalrivan.morningdew.entity.Note

class NoteDiffUtilCallback : DiffUtil.ItemCallback<Note>() {
    override fun areContentsTheSame(p0: Note, p1: Note): Boolean {
        return p0 == p1
    }

    override fun areItemsTheSame(p0: Note, p1: Note): Boolean {
        return p0.guid == p1.guid
    }
}
