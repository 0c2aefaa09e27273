// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): the push token is a random id
// made once per process; deleteInstanceId drops it.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseInstanceId private constructor() {
    private var current: InstanceIdResult? = null

    val instanceId: Task<InstanceIdResult>
        get() {
            val result = current ?: UUID.randomUUID().toString().let { id ->
                object : InstanceIdResult {
                    override val id = id
                    override val token = "stand-in-token-$id"
                }
            }
            current = result
            return Task.forResult(result)
        }

    fun deleteInstanceId() {
        current = null
    }

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}

interface InstanceIdResult {
    val id: String
    val token: String
}
