// Stands in for the app's shop server: cart, orders, payment signing, coupons and the parcel lookup.
package shopserver

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID

private class Part(val shop: Shop, val items: List<Pair<Combo, Int>>, val message: String, val couponId: String)

internal fun Store.orderApi(path: String, r: Req): JSONObject? {
    if (path == "shoppingCart/selectNumByTegUserId") return ok("num" to cart.count { it.userId == r.str("regUserId") })
    val u = user(r.str("regUserId"))
    return when (path) {
        "shoppingCart/save" -> {
            val c = combo(r.str("commboId"))?.takeIf { it.goods.id == r.str("goodsId") }
            val line = cart.find { it.userId == u?.id && it.combo == c }
            val n = (line?.number ?: 0) + r.int("goodsNumber", 1).coerceAtLeast(1)
            when {
                u == null -> fail("请先登录")
                c == null -> fail("请选择尺码和颜色")
                n > c.stock -> fail("库存不足")
                else -> ok("msg" to "加入成功").also { if (line != null) line.number = n else cart += CartLine(nextId("cart"), u.id, c, n) }
            }
        }
        "user/selectManyToMany" -> if (u == null) fail("请先登录") else ok("list" to cart.filter { it.userId == u.id }.groupBy { it.combo.goods.shop }
            .map { (shop, lines) ->
                obj("id" to shop.id, "name" to shop.name, "shoppingCartList" to lines.map {
                    val g = it.combo.goods
                    obj("id" to it.id, "goodsId" to g.id, "commboId" to it.combo.id, "goodsTitle" to g.title, "pic" to g.pic,
                        "price" to it.combo.price, "originalPrice" to it.combo.originalPrice, "goodsNumber" to it.number,
                        "colour" to it.combo.colour, "size" to it.combo.size, "postage" to g.postage)
                })
            })
        "shoppingCart/update" -> {
            val line = cart.find { it.id == r.str("cartId") }
            val n = r.int("goodsNumber")
            when {
                line == null -> fail("购物车商品不存在")
                n < 1 -> fail("数量不能少于1")
                n > line.combo.stock -> fail("库存不足")
                else -> ok("msg" to "修改成功").also { line.number = n }
            }
        }
        "shoppingCart/delete" -> if (cart.removeAll { it.id == r.str("cartId") }) ok("msg" to "删除成功") else fail("购物车商品不存在")

        "transaction/productOrder" -> {
            val lines = r.list("shopCartIds").filter { it.isNotEmpty() }.map { id -> cart.find { it.id == id && it.userId == u?.id } }
            if (lines.isEmpty() || null in lines) return fail("购物车商品已失效")
            val shopIds = r.list("shopIds")
            val notes = r.list("message", "&")
            val couponIds = r.list("couponIds")
            val parts = lines.filterNotNull().groupBy { it.combo.goods.shop }.toList().sortedBy { shopIds.indexOf(it.first.id) }.map { (shop, ls) ->
                val i = shopIds.indexOf(shop.id)
                Part(shop, ls.map { it.combo to it.number }, notes.getOrElse(i) { "" }, couponIds.getOrElse(i) { "0" })
            }
            place(u, r.str("addressId"), parts).also { if (it["code"] == 0) cart.removeAll(lines.filterNotNull()) }
        }
        "transaction/singleProductOrder" -> {
            val c = combo(r.str("commodityComboId"))?.takeIf { it.goods.id == r.str("goodsId") }
                ?: return fail("请选择尺码和颜色")
            place(u, r.str("addressId"), listOf(Part(c.goods.shop, listOf(c to r.int("quantity")), r.str("message").ifEmpty { r.str("remark") },
                r.str("couponId").ifEmpty { "0" })))
        }
        "transaction/findMyOrder" -> if (u == null) fail("请先登录") else ok("result" to r.page(mine(u, r.str("state"))).map { o ->
            obj("recordNum" to o.recordNum, "shopName" to o.shop.name, "goodsName" to o.lines.joinToString(",") { it.goodsName },
                "picInx" to o.lines.joinToString(",") { it.combo.goods.pic }, "state" to o.state, "totalPrice" to o.totalPrice,
                "recordCount" to o.lines.sumOf { it.quantity })
        })
        "transaction/findOrderState" -> if (u == null) fail("请先登录") else
            ok("result" to obj(*listOf("1", "2", "3", "9").map { it to mine(u, it).size }.toTypedArray()))
        "transaction/findOrderDetail" -> order(r.str("recordNum"))?.let { o ->
            ok("result" to obj("recordNum" to o.recordNum, "commonId" to o.commonId, "state" to o.state, "createDate" to fmt(o.createDate),
                "buyNickname" to o.buyNickname, "phone" to o.phone, "userAddress" to o.userAddress,
                "goodsNames" to o.lines.joinToString(",") { it.goodsName }, "sumPrice" to o.sumPrice, "totalPostAge" to o.postage,
                "totalCouponAmount" to o.couponAmount, "totalPrice" to o.totalPrice, "logisticsName" to o.logisticsName,
                "logisticsNum" to o.logisticsNum, "childList" to o.lines.map {
                    obj("id" to it.id, "goodsName" to it.goodsName, "picInx" to it.combo.goods.pic, "colour" to it.combo.colour,
                        "size" to it.combo.size, "price" to it.price, "quantity" to it.quantity, "state" to it.state)
                }))
        } ?: fail("订单不存在")
        "transaction/confirmReceiving" -> {
            if (u == null) return fail("请先登录")
            val o = order(r.str("recordNum"))?.takeIf { it.userId == u.id } ?: return fail("订单不存在")
            if (o.state != 3 && o.state != 4) return fail("订单尚未发货")
            o.state = 5
            o.lines.forEach { it.state = 5 }
            o.traces += System.currentTimeMillis() to "已签收，感谢使用"
            val points = (o.totalPrice / 10).toInt()
            if (points > 0) {
                u.integral += points
                scores += Score(u.id, points, 1, System.currentTimeMillis())
            }
            ok("msg" to "已确认收货")
        }
        "transaction/refundGoods" -> {
            val o = orders.find { o -> !o.deleted && o.lines.any { it.id == r.str("orderId") } } ?: return fail("订单不存在")
            val line = o.lines.first { it.id == r.str("orderId") }
            when {
                line.state != 5 -> fail("该商品不能退款")
                r.str("describes").isEmpty() -> fail("请选择退款原因")
                else -> ok("msg" to "已申请退款").also {
                    line.state = 6
                    line.reason = r.str("describes")
                    o.state = 6
                }
            }
        }
        "transaction/deleteTransactionRecord" -> {
            val o = order(r.str("recordNum"))?.takeIf { it.userId == u?.id } ?: return fail("订单不存在")
            if (o.state != 1 && o.state != 5) return fail("该订单不能删除")
            if (o.state == 1) {
                o.lines.forEach { it.combo.stock += it.quantity; it.combo.goods.purchaseNum -= it.quantity }
                o.coupon?.usedBy = ""
            }
            o.deleted = true
            ok("msg" to "删除成功")
        }
        "alipay/firstSign" -> {
            val unit = unpaid(r.str("unitNo"))
            if (unit.isEmpty()) return fail("订单不存在或已支付", "data" to "")
            val biz = JSON.toJSONString(obj("out_trade_no" to r.str("unitNo"), "total_amount" to String.format("%.2f", unit.sumOf { it.totalPrice }),
                "subject" to r.str("subject"), "body" to r.str("body"), "product_code" to "QUICK_MSECURITY_PAY"))
            val content = "app_id=$ALIPAY_APP_ID&biz_content=$biz&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2" +
                "&timestamp=${fmt(System.currentTimeMillis())}&version=1.0"
            // The sign is a bare SHA-256 digest in Base64, not the RSA2 signature that Alipay
            // checks, which is SHA256withRSA made with the app's private key, so the Alipay client
            // refuses this order string.
            val sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(content.toByteArray()))
            ok("data" to content.split("&").joinToString("&") { it.substringBefore("=") + "=" + enc(it.substringAfter("=")) } + "&sign=" + enc(sign))
        }
        "wechatApiController/weChatPay" -> {
            val unit = unpaid(r.str("unitNo")).ifEmpty { unpaid(order(r.str("recordNum"))?.commonId.orEmpty()) }
            if (unit.isEmpty()) return fail("订单不存在或已支付")
            // The prepayid is built from the unit number here, while a real one is issued by
            // WeChat's unified order API, so the WeChat app cannot pay with it.
            val pay = sortedMapOf("appid" to WX_APP_ID, "noncestr" to UUID.randomUUID().toString().replace("-", ""), "package" to "Sign=WXPay",
                "partnerid" to WX_MCH_ID, "prepayid" to "wx" + unit.first().commonId, "timestamp" to (System.currentTimeMillis() / 1000).toString())
            val text = pay.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=$WX_API_KEY"
            val sign = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
            pay.remove("package")
            ok("data" to obj(*pay.toList().toTypedArray(), "sign" to sign))
        }

        "discountCoupon/findAllDisCountCoupon" -> {
            val now = System.currentTimeMillis()
            ok("result" to r.page(coupons.filter { now in it.startIssue..it.endIssue }).map { c ->
                c.json(c.id, if (c.num > 0 && userCoupons.none { it.userId == u?.id && it.coupon == c }) 1 else 0)
            })
        }
        "discountCoupon/receiveCoupon" -> {
            val c = coupons.find { it.id == r.str("discountCouponId") }
            when {
                u == null -> fail("请先登录")
                c == null || System.currentTimeMillis() !in c.startIssue..c.endIssue -> fail("优惠券不存在")
                userCoupons.any { it.userId == u.id && it.coupon == c } -> fail("已领取")
                c.num <= 0 -> fail("已领完")
                else -> ok("msg" to "领取成功").also {
                    c.num--
                    userCoupons += UserCoupon(nextId("uc"), u.id, c)
                }
            }
        }
        "discountCoupon/findMyDiscountCoupon" -> if (u == null) fail("请先登录") else
            ok("result" to r.page(userCoupons.filter { it.userId == u.id && it.usedBy.isEmpty() && System.currentTimeMillis() <= it.coupon.end })
                .map { it.coupon.json(it.id, 1) })
        "discountCouponRecipientsAPIController/selectByMoney" -> {
            if (u == null) return fail("请先登录")
            val sums = r.list("totalSum").mapNotNull { it.toDoubleOrNull() }
            val combos = r.list("commboId")
            val amount = if (sums.size == 1) sums[0]
            else cart.filter { it.userId == u.id && it.combo.id in combos }.sumOf { it.combo.price * it.number }.takeIf { it > 0 } ?: (sums.maxOrNull() ?: 0.0)
            ok("body" to obj("list" to usable(u, r.str("sellId"), amount).map {
                val c = it.coupon
                obj("id" to it.id, "couponsName" to c.name, "reward" to c.reward, "rewardContext" to c.amount.toString(),
                    "rewardContextDiscount" to c.percent.toString(), "couponVal" to c.value.toString(), "instruction" to c.instruction,
                    "startIssueDate" to c.startIssue, "endIssueDate" to c.endIssue)
            }))
        }
        else -> null
    }
}

internal fun Store.track(r: Req): JSONObject {
    val o = orders.find { it.logisticsNum.isNotEmpty() && it.logisticsNum == r.str("postid") && (r.str("type").isEmpty() || it.logisticsName == r.str("type")) }
    if (o == null || o.traces.isEmpty()) return obj("message" to "快递单号不存在或暂无物流信息", "data" to emptyList<Any>())
    return obj("message" to "ok", "data" to o.traces.reversed().map { obj("time" to fmt(it.first), "context" to it.second) })
}

private fun Store.mine(u: User, state: String): List<Order> = orders.filter { o ->
    o.userId == u.id && !o.deleted && when (state) {
        "", "0" -> true
        "9" -> o.state in 6..8
        else -> o.state.toString() == state
    }
}.reversed()

private fun Store.unpaid(unitNo: String) = orders.filter { it.commonId == unitNo && unitNo.isNotEmpty() && it.state == 1 && !it.deleted }

private fun Store.usable(u: User, shopId: String, amount: Double): List<UserCoupon> = userCoupons.filter {
    it.userId == u.id && it.usedBy.isEmpty() && (it.coupon.shopId.isEmpty() || it.coupon.shopId == shopId) && it.coupon.money <= amount &&
        System.currentTimeMillis() in it.coupon.start..it.coupon.end
}

private fun Store.place(u: User?, addressId: String, parts: List<Part>): JSONObject {
    if (u == null) return fail("请先登录")
    val a = addresses.find { it.id == addressId && it.userId == u.id } ?: return fail("请选择收货地址")
    if (parts.isEmpty()) return fail("请选择商品")
    for (p in parts) for ((c, n) in p.items) if (n < 1 || n > c.stock) return fail(c.goods.title + " 库存不足")
    val picked = parts.map { p ->
        if (p.couponId.isEmpty() || p.couponId == "0") null
        else usable(u, p.shop.id, p.items.sumOf { (c, n) -> c.price * n }).find { it.id == p.couponId } ?: return fail("优惠券不可用")
    }
    if (picked.filterNotNull().let { it.size != it.toSet().size }) return fail("优惠券不可重复使用")
    val unit = "U" + nextRecordNum()
    val made = parts.mapIndexed { i, p ->
        Order(nextRecordNum(), unit, u.id, p.shop, System.currentTimeMillis()).apply {
            buyNickname = a.consignee
            phone = a.phone
            userAddress = placeName(a.provinceId) + placeName(a.cityId) + a.street
            message = if (p.message == "0") "" else p.message
            sumPrice = round2(p.items.sumOf { (c, n) -> c.price * n })
            postage = p.items.maxOf { it.first.goods.postage }
            coupon = picked[i]?.also { it.usedBy = recordNum }
            couponAmount = picked[i]?.coupon?.off(sumPrice) ?: 0.0
            totalPrice = round2(sumPrice + postage - couponAmount).coerceAtLeast(0.0)
            for ((c, n) in p.items) {
                lines += OrderLine(nextId("l"), c, n)
                c.stock -= n
                c.goods.purchaseNum += n
            }
        }
    }
    orders += made
    return ok("msg" to "下单成功", "recordNum" to made.first().recordNum, "unitId" to unit)
}

private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

const val ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID"
const val WX_APP_ID = "YOUR_WX_APP_ID"
const val WX_MCH_ID = "YOUR_WX_MCH_ID"
const val WX_API_KEY = "YOUR_WX_API_KEY"
