// Stand-in for the school portal's parentApp service; it keeps in otps each OTP that the portal texts.
package schoolportal

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class PortalServer(private val newestVersion: String, private val parents: Map<String, String>) {

    val otps = HashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val rootUrl = "http://127.0.0.1:${server.address.port}/ssdiary/parentApp/"

    fun start(): PortalServer {
        server.createContext("/ssdiary/parentApp/") { exchange ->
            val query = exchange.requestURI.rawQuery.split("&")
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val mobile = query["mobileNo"].orEmpty()
            val (status, body) = when (exchange.requestURI.path.substringAfterLast("/")) {
                "forceUpdation" -> 200 to (query["versionName"] != newestVersion).toString()
                "signup" -> if (mobile in parents) {
                    otps[mobile] = (1000..9999).random().toString()
                    200 to "OTP sent"
                } else 404 to "Mobile number is not registered"
                "pcOtpVerification" -> if (otps.remove(mobile, query["otp"])) 200 to parents.getValue(mobile) else 401 to "Wrong OTP"
                else -> 404 to "Not found"
            }
            exchange.sendResponseHeaders(status, 0)
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        return this
    }

}
