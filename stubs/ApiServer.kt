// Stand-in for the app's API server, which can't be had here: an HTTP server on this machine that
// answers each POST with the app's protobuf envelope, from the request and a few items in memory.
package stubs

import com.google.protobuf.ByteString
import com.google.protobuf.MessageLite
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.ReadTaskProto.*
import com.ralreza.prototype.data.proto.RouteProto.Response
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class ApiServer {

    class Item(val id: Int, val title: String, val desc: String, val reward: Int, var submitted: Boolean = false)

    class Packet(val id: Int, var left: Int, var grabbed: Boolean = false)

    class Group(val id: Int, val name: String, val expireTime: Int, val packets: MutableList<Packet>)

    val items = listOf(Item(1, "Morning news", "Read to the end", 10), Item(2, "Weather", "Read for a minute", 5))

    val groups = listOf(
        Group(1, "Lucky", now() + 3600, (1..5).mapTo(ArrayList()) { Packet(it, (it - 1) * 20) }),
        Group(2, "Gone", now() - 60, ArrayList()))

    private fun now() = (System.currentTimeMillis() / 1000).toInt()

    private fun item(id: Int) = items.find { it.id == id } ?: error("No reading item $id")

    private fun group(id: Int) = groups.find { it.id == id } ?: error("No red-packet group $id")

    private fun ok(data: MessageLite?, code: Int = 1) =
        Response.newBuilder().setCode(code).setData(data?.toByteString() ?: ByteString.EMPTY)

    // A refusal is thrown (error, check) and answered with code 2 and its message.
    @Synchronized
    private fun answer(path: String, body: ByteArray): Response.Builder = when (path) {
        "reading/getItems" -> ok(ReadingItem.ReadingItemList.newBuilder().addAllItems(items.map {
            ReadingItem.newBuilder().setId(it.id).setTitle(it.title).setUrl("data:text/html,<h1>${it.title}</h1>").build()
        }).build())
        "reading/getTask" -> item(GetTaskRequest.parseFrom(body).id).let {
            ok(ReadingTask.newBuilder().setDesc(it.desc).build())
        }
        "reading/submit" -> item(SubmitTaskRequest.parseFrom(body).id).let {
            check(!it.submitted) { "Task ${it.id} is already submitted" }
            it.submitted = true
            ok(SubmitTaskResponse.newBuilder().setReward(it.reward).build())
        }
        "hongBao/getGroupList" -> ok(HongBaoGroup.HongBaoGroupList.newBuilder().addAllGroups(groups.map {
            HongBaoGroup.newBuilder().setId(it.id).setName(it.name).setExpireTime(it.expireTime).build()
        }).build())
        // An expired group answers code 0 with a grab result that says so; an open one code 1.
        "hongBao/qiangWenHao" -> group(HongBaoGrabRequest.parseFrom(body).groupId).let {
            if (it.expireTime > now()) ok(null)
            else ok(HongBaoGrabResponse.newBuilder().setMsg("${it.name} has expired").build(), 0)
        }
        "hongBao/getList" -> HongBaoListRequest.parseFrom(body).let { request ->
            ok(HongBaoList.newBuilder().addAllHongBaos(group(request.groupId).packets.sortedByDescending { it.id }
                .drop((request.page - 1) * 3).take(3).map { packet(it) }).build())
        }
        "hongBao/getLeast" -> HongBaoListRequest.parseFrom(body).let { request ->
            ok(packet(group(request.groupId).packets.filter { it.id > request.leastId }.maxByOrNull { it.id }
                ?: error("No red packet newer than ${request.leastId}")))
        }
        "hongBao/qiang" -> QiangHongBaoRequest.parseFrom(body).id.let { id ->
            val packet = groups.flatMap { it.packets }.find { it.id == id } ?: error("No red packet $id")
            check(!packet.grabbed) { "Red packet $id is already grabbed" }
            check(packet.left > 0) { "Red packet $id is empty" }
            // A grab takes half of what is left, rounded up.
            val amount = (packet.left + 1) / 2
            packet.left -= amount
            packet.grabbed = true
            ok(QiangHongBaoResponse.newBuilder().setAmount(amount).build())
        }
        else -> error("Unknown path $path")
    }

    private fun packet(packet: Packet) = HongBao.newBuilder().setId(packet.id).setLeft(packet.left).build()

    fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        createContext("/") { exchange ->
            val response = try {
                answer(exchange.requestURI.path.removePrefix("/"), exchange.requestBody.readBytes())
            } catch (e: Exception) {
                Response.newBuilder().setCode(2).setMsg(e.message)
            }
            val bytes = response.build().toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
}

// Serves at the app's api_base_url port.
fun main() {
    ApiServer().start(18089)
    println("API stand-in serving on http://localhost:18089/")
}
