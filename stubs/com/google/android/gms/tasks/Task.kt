/*
 * Stand-in for Google Play services' Task and cancellation token (see the location stand-in): a
 * Task that is already complete when it is handed out, so listeners run at once on the caller's
 * thread. Only the members the app calls.
 */
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<T> private constructor(private val value: T?, private val exception: Exception?) {
    /** Like the real Task, reading the result of a failed Task throws. */
    val result: T?
        get() = if (exception == null) value else throw RuntimeException(exception)

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (exception == null) listener.onSuccess(value as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        if (exception != null) listener.onFailure(exception)
        return this
    }

    companion object {
        fun <T> completed(value: T): Task<T> = Task(value, null)
        fun <T> failed(exception: Exception): Task<T> = Task(null, exception)
    }
}

class CancellationToken

class CancellationTokenSource {
    val token = CancellationToken()
}
