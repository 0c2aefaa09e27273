/*
 * Keeps the current chat model and the list of chat platforms in two process-wide LiveData holders
 * that screens observe. update replaces either value when given a non-empty one, and otherwise
 * seeds a default only while nothing has been stored yet, so earlier data survives null input.
 */
package org.lorsavan.livechat

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

object ChatStore {

    private val chatModelData: MutableLiveData<ChatModel> = MutableLiveData()
    private val platformsData: MutableLiveData<List<PlatformBean>> = MutableLiveData()

    /**
     * Both return the object itself; the JvmName keeps this property's getter from clashing with
     * getInstance() on the JVM.
     */
    val instance: ChatStore @JvmName("instanceValue") get() = this
    fun getInstance() = this

    fun getChatModelData(): MutableLiveData<ChatModel> = chatModelData

    fun observe(owner: LifecycleOwner, observer: Observer<ChatModel>) = chatModelData.observe(owner, observer)

    fun observeChatModel(owner: LifecycleOwner, observer: Observer<ChatModel>) = chatModelData.observe(owner, observer)

    fun getPlatformsData(): MutableLiveData<List<PlatformBean>> = platformsData

    // A missing platform counts as the built-in chat
    fun isChatPlatform(): Boolean =
        ("chat" == chatModelData.value?.home?.platform) || (chatModelData.value?.home?.platform == null)

    /**
     * Example: a first update(null, null) stores a ChatModel whose home platform is "chat" plus
     * one PlatformBean("tawk.to", "chat"). A later update(null, emptyList()) leaves both
     * untouched. Setting LiveData.value requires the main thread.
     */
    fun update(chatModelBean: ChatModel?, platforms: List<PlatformBean>?) {
        if (chatModelBean == null) {
            if (this.getChatModelData().value == null) {
                this.getChatModelData().value = ChatModel(
                    "",
                    ArrayList(),
                    ChatBean(platform = "chat"),
                    null, null, null, null, null
                )
            }
        } else {
            this.getChatModelData().value = chatModelBean
        }
        if (platforms == null || platforms.isEmpty()) {
            if (this.getPlatformsData().value == null || this.getPlatformsData().value?.isEmpty()!!)
                this.getPlatformsData().value = listOf(
                    PlatformBean(
                        "tawk.to",
                        "chat"
                    )
                )
        } else {
            this.getPlatformsData().value = platforms!!
        }
    }
}
