/*
 * A backend result: either a success carrying the parsed body or a failure carrying an ApiError.
 */
package response

import net.ApiError

sealed class NetworkResult

class NetworkSuccess(@JvmField val body: Any) : NetworkResult()

class NetworkFailure(@JvmField val error: ApiError) : NetworkResult()
