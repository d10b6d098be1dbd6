package net

import api.ResponseCollector
import com.github.kittinunf.fuel.Fuel
import prefs.AppPrefs

/** The backend client: requests under [baseUrl], sent with the saved token. */
class ApiService(val baseUrl: String) {
    fun request(path: String, params: List<Pair<String, Any?>>?) = Call(path, params)

    inner class Call(private val path: String, private val params: List<Pair<String, Any?>>?) {
        /** Sends the GET and lets [collector] turn the answer into a result. */
        fun execute(collector: ResponseCollector): HttpResponse {
            val (_, response, result) = Fuel.get(baseUrl + path, params)
                .header("Authorization", AppPrefs.token)
                .responseString()
            val (body, error) = result
            return HttpResponse(response.statusCode, body, collector.collect(response.statusCode, body, error))
        }
    }
}
