/*
 * Turns one backend answer into a NetworkResult. A transport error or a missing body becomes a
 * failure. Otherwise Gson reads the body as WatchedList (kind 3) or StartScreenResp (any other
 * kind), and the parsed object is both stored in the shared ref and returned.
 */
package api

import cc.seltefen.smart.models.channel.StartScreenResp
import cc.seltefen.smart.models.watched.WatchedList
import com.github.kittinunf.fuel.core.FuelError
import com.google.gson.Gson
import com.google.gson.JsonParseException
import kotlin.jvm.internal.Ref
import net.ApiError
import response.NetworkFailure
import response.NetworkResult
import response.NetworkSuccess

/** Reads a backend answer as kind 3 (WatchedList) or kind 0 (StartScreenResp) into [ref]. */
class ResponseCollector(private val ref: Ref.ObjectRef<Any?>, private val kind: Int) {
    fun collect(status: Int, body: String?, error: FuelError?): NetworkResult {
        if (error != null || body == null) return NetworkFailure(ApiError(status, error?.message))
        val type = if (kind == 3) WatchedList::class.java else StartScreenResp::class.java
        return try {
            // If the parse yields null, the method returns a failure early and leaves ref
            // unchanged.
            ref.element = Gson().fromJson(body, type) ?: return NetworkFailure(ApiError(status, "empty body"))
            NetworkSuccess(ref.element!!)
        } catch (e: JsonParseException) {
            NetworkFailure(ApiError(status, e.message))
        }
    }
}
