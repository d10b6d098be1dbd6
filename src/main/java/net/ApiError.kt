package net

/** Why a backend call failed: the HTTP status (-1 without an answer) and a message. */
data class ApiError(val status: Int, val message: String?)
