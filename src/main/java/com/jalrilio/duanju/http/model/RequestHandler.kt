/*
 * Turns an OkHttp response into the value the request asked for, and turns failures into
 * IOExceptions with messages from string resources. A non-2xx status fails before the body is
 * read. Otherwise the body is returned as text or parsed with one shared Gson. requestFail then
 * gives low-level network errors a readable message.
 */
package com.jalrilio.duanju.http.model

import android.app.Application
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.hjq.http.config.IRequestHandler
import com.hjq.http.request.HttpRequest
import com.jalrilio.duanju.R
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type
import java.net.SocketTimeoutException

/**
 * A String type gets the body text; any other type is parsed from the JSON body. An HttpData whose
 * code is not a success still counts as an answer: callers test isRequestSuccess() themselves.
 */
class RequestHandler(private val application: Application) : IRequestHandler {

    private val gson = Gson()

    override fun requestSuccess(request: HttpRequest<*>, response: Response, type: Type): Any? {
        // isSuccessful covers 200 to 299, so a 500 throws here with its code in the message.
        if (!response.isSuccessful) {
            throw IOException(application.getString(R.string.http_server_error, response.code))
        }
        // The body can be read only once; a missing body becomes an empty string.
        val text = response.body?.string() ?: ""
        if (type == String::class.java) {
            return text
        }
        try {
            // Gson returns null for an empty body, and that becomes the same data error as
            // malformed JSON.
            return gson.fromJson<Any>(text, type)
                ?: throw IOException(application.getString(R.string.http_data_error))
        } catch (e: JsonParseException) {
            throw IOException(application.getString(R.string.http_data_error), e)
        }
    }

    /** Timeouts and connection failures get a readable message; the handler's own errors pass through. */
    override fun requestFail(request: HttpRequest<*>, throwable: Throwable): Throwable = when {
        throwable is SocketTimeoutException -> IOException(application.getString(R.string.http_timeout), throwable)
        // requestSuccess throws the plain IOException class, so only its subclasses, such as
        // UnknownHostException, get the network message; the timeout case comes first because
        // SocketTimeoutException is itself an IOException subclass.
        throwable is IOException && throwable.javaClass != IOException::class.java ->
            IOException(application.getString(R.string.http_network_error), throwable)
        else -> throwable
    }
}
