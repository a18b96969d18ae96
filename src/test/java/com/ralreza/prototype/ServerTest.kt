/*
 * Gives each test a fresh ApiServer on the port of api_base_url, so every test starts from the
 * server's initial items, groups and packets, and stops it after the test without waiting.
 */
package com.ralreza.prototype

import android.os.Looper
import com.ralreza.news.dazhaxiekx.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ApiServer
import java.net.URL

abstract class ServerTest {

    lateinit var server: ApiServer

    private lateinit var http: HttpServer

    @Before
    fun startServer() {
        server = ApiServer()
        http = server.start(URL(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).port)
    }

    @After
    fun stopServer() = http.stop(0)

    // Runs the main looper, where the answers arrive, until done() holds.
    fun waitFor(done: () -> Boolean) {
        // Polls every 10 ms and fails with 'timed out' after 10 seconds.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
