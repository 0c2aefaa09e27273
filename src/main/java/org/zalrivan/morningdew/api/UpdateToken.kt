/*
 * Fetches verification parameters, replaces their token with one derived locally, and keeps all
 * three as a header map that survives restarts. requestVerify calls getVerifyPara, sets the token
 * from buildToken, stores the model as JSON under the preference key headers, then reloads it;
 * construction runs the same load, so each new instance starts from the last saved values.
 * getInstance hands out one shared instance.
 */
package org.zalrivan.morningdew.api

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils

import androidx.collection.ArrayMap

import com.google.gson.Gson

import org.zalrivan.morningdew.api.model.VerifyParaModel
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.config.RsaKeys
import org.zalrivan.morningdew.ext.generateMd52

class UpdateToken {
    /**
     * The key headers in these default preferences holds the only persisted copy of the verify
     * parameters.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getAppInstance())
    // Several requests refresh the headers at once (each 401): a refresh builds a new map and
    // swaps it in, so a request reading the headers never sees them change under it.
    @Volatile
    var headers: ArrayMap<String, String> = ArrayMap()
        private set

    /**
     * Shifts characters in fixed ranges (differently for odd and even positions),
     * then swaps the last two characters with positions derived from their values.
     */
    private fun transformString(stringClient: String): String {
        val cArr: CharArray = stringClient.toCharArray()
        val size = cArr.size
        var i = 0
        while (i < size) {
            val c = cArr[i]
            // Odd positions move down and even positions move up, only within the listed ranges;
            // e.g. code 70 at index 1 becomes 67, while code 100 at index 0 becomes 106.
            if (i % 2 == 1) {
                val c1 = c.toInt()
                if (1 <= c1 && 8 >= c1) {
                    cArr[i] = c - 1
                } else if (69 <= c1 && 89 >= c1) {
                    cArr[i] = c - 3
                } else {
                    if (103 <= c1 && 121 >= c1) {
                        cArr[i] = c - 5
                    }
                }
            } else {
                val c2 = c.toInt()
                if (1 <= c2 && 7 >= c2) {
                    cArr[i] = c + 2
                } else if (66 <= c2 && 85 >= c2) {
                    cArr[i] = c + 4
                } else {
                    if (98 <= c2 && 115 >= c2) {
                        cArr[i] = c + 6
                    }
                }
            }
            i++
        }
        // The last character's code modulo 3 picks an index from 0 to 2 to swap with the last
        // slot; e.g. a final code of 106 gives 1.
        var temp = cArr[cArr.size - 1].toInt() % 3
        var temp2 = cArr[temp]
        cArr[temp] = cArr[cArr.size - 1]
        cArr[cArr.size - 1] = temp2
        // This reads the second-to-last slot after the first swap, and because the index can reach
        // 3 the string needs at least four characters.
        temp = cArr[cArr.size - 2].toInt() % 4
        temp2 = cArr[temp]
        cArr[temp] = cArr[cArr.size - 2]
        cArr[cArr.size - 2] = temp2
        val result = cArr.concatToString()
        return result
    }

    /** Token is the MD5 of the transformed verify string, the timestamp and the configured seed. */
    private fun buildToken(verifyString: String?, timeMillis: String?): String {
        // A null verifyString throws here, while a null timeMillis is concatenated as the text
        // null.
        return (transformString(verifyString!!) + timeMillis + RsaKeys.secretSeed).generateMd52()
    }

    init {
        loadHeaders()
    }

    private fun loadHeaders() {
        val value = preferences.getString("headers", "")
        // With no saved value, headers stays the empty map set at declaration.
        if (TextUtils.isEmpty(value)) {
            return
        }
        val verifyParaModel = Gson().fromJson(value, VerifyParaModel::class.java)
        val loaded = ArrayMap<String, String>()
        loaded.put("verifyString", verifyParaModel.verifyString)
        loaded.put("timeMillis", verifyParaModel.timeMillis)
        loaded.put("token", verifyParaModel.token)
        // The map is filled completely before this single assignment, so readers see either the
        // old set or the new one.
        headers = loaded
    }

    @SuppressLint("CheckResult")
    fun requestVerify() {
        try {
            // The catch covers only exceptions thrown while starting the call; request failures
            // reach the error handler, and both paths leave headers unchanged.
            AppClient.apiService.getVerifyPara().subscribe({ verifyParaModel ->
                verifyParaModel.token = buildToken(verifyParaModel.verifyString, verifyParaModel.timeMillis)
                // apply updates the in-memory preferences at once, so loadHeaders on the next line
                // already reads the new JSON.
                preferences.edit().putString("headers", Gson().toJson(verifyParaModel)).apply()
                loadHeaders()
            }) { throwable -> throwable.printStackTrace() }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    companion object {
        private var instance: UpdateToken? = null

        /**
         * Synchronization keeps concurrent first calls from constructing two instances.
         */
        @Synchronized
        fun getInstance(): UpdateToken {
            if (instance == null) {
                setInstance(UpdateToken())
            }
            return instance as UpdateToken
        }

        private fun setInstance(updateToken: UpdateToken) {
            instance = updateToken
        }
    }
}
