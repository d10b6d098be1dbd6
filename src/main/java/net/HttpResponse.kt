package net

import response.NetworkResult

/** One answer of the backend: its status, its text and what it was read as. */
class HttpResponse(@JvmField val status: Int, @JvmField val body: String?, @JvmField val result: NetworkResult)
