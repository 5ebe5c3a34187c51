// Stands in for the app's shop server: catalogue, home, store, search, addresses and favourites.
package shopserver

import com.alibaba.fastjson.JSONObject

private val SECTIONS = listOf("3" to "热销推荐", "4" to "新品上架")

internal fun Store.shopApi(path: String, r: Req): JSONObject? = when (path) {
    "homeAdvertising/advertising" -> ok("result" to ad)
    "goodsPromotion/findGoodsPromotionForApp" -> ok("result" to promotions.filter { it.shopId.isEmpty() }.map { it.json() })
    "goodsPromotion/findGoodsPromotionForShop" -> {
        val shopId = r.str("shopId")
        ok("result" to promotions.filter { it.shopId.isNotEmpty() && (shopId.isEmpty() || it.shopId == shopId) }.map { it.json() })
    }
    "goodsPromotion/findGoodsPrmotionGoodsList" -> promotions.find { it.id == r.str("goodsPromotionId") }?.let { p ->
        ok("result" to r.page(p.goodsIds.mapNotNull { goods[it] }).map { it.card() })
    } ?: fail("活动不存在")
    "stickGoods/findJpqAndPpq" -> ok("jpqList" to inArea("1").map { it.card() }, "ppqList" to inArea("2").map { it.card() })
    "stickGoods/findQtArea" -> ok("result" to SECTIONS.map { (type, label) ->
        obj("label" to label, "valueType" to type, "stickyGoodsList" to inArea(type).map { it.card() })
    })
    "classification/list" -> ok("list" to categories.map { c1 ->
        obj("id" to c1.id, "name" to c1.name, "pic" to c1.pic, "classificationList" to c1.children.map { c2 ->
            obj("id" to c2.id, "name" to c2.name, "classificationList" to c2.children.map { obj("id" to it.id, "name" to it.name, "pic" to it.pic) })
        })
    })
    "stickGoods/findByArea" -> ok("result" to r.page(sorted(ofShop(r).filter { r.str("area") in it.areas }, r)).map { it.card() })
    "stickGoods/classifionGoods" -> {
        val ids = categories.flatMap { c -> listOf(c) + c.children + c.children.flatMap { it.children } }
            .find { it.id == r.str("classificationId") }?.leafIds().orEmpty()
        ok("result" to r.page(sorted(ofShop(r).filter { it.categoryId in ids }, r)).map { it.card() })
    }
    "stickGoods/findByName" -> ok("list" to r.page(goods.values.filter { it.title.contains(r.str("name"), true) }).map { it.card() })
    "stickGoods/findStickGoodsByShopId" -> ok("result" to r.page(ofShop(r)).map { it.card() })
    "stickGoods/recommendGoods" -> goods[r.str("goodsId")]?.let { g ->
        ok("result" to goods.values.filter { it != g }.sortedByDescending {
            (if (it.categoryId == g.categoryId) 2 else 0) + (if (it.areas.any { a -> a in g.areas }) 1 else 0)
        }.take(4).map { it.card() })
    } ?: fail("商品不存在")
    "stickGoods/goodsDetail" -> goods[r.str("goodsId")]?.let { g ->
        val collected = collects.any { it.userId == r.str("regUserId") && it.goods == g }
        ok("goods" to obj("goodsId" to g.id, "title" to g.title, "describ" to g.describ,
            "url" to ShopServer.base + "/shoes/api/share/goods?goodsId=" + g.id, "shopId" to g.shop.id, "shopName" to g.shop.name,
            "postage" to g.postage, "purchaseNum" to g.purchaseNum, "goodsSum" to g.combos.sumOf { it.stock },
            "judgColl" to if (collected) 1 else 0, "minPrice" to g.minPrice, "maxPrice" to g.maxPrice,
            "minOriginalPrice" to g.combos.minOf { it.originalPrice }, "maxOriginalPrice" to g.combos.maxOf { it.originalPrice },
            "shopRoastingPic" to "/upload/goods/${g.id}_1.jpg,/upload/goods/${g.id}_2.jpg",
            "shopRoastingPicBack" to "/upload/goods/${g.id}_d1.jpg,/upload/goods/${g.id}_d2.jpg"),
            "commbo" to g.combos.groupBy { it.size }.map { (size, list) ->
                obj("size" to size, "commodityComboList" to list.map {
                    obj("id" to it.id, "colour" to it.colour, "goodsSum" to it.stock, "price" to it.price, "originalPrice" to it.originalPrice)
                })
            })
    } ?: fail("商品不存在")

    "province/getCountry" -> ok("list" to provinces.map { obj("id" to it.first, "name" to it.second) })
    "city/getProvince" -> ok("list" to cities[r.str("provinceId")].orEmpty().map { obj("id" to it.first, "name" to it.second) })
    "address/getAddress" -> user(r.str("regUserId"))?.let { u -> ok("list" to addresses.filter { it.userId == u.id }.map { json(it) }) }
        ?: fail("请先登录")
    "address/selectdefaultAddress" -> {
        val mine = addresses.filter { it.userId == r.str("regUserId") }
        (mine.find { it.state == 0 } ?: mine.firstOrNull())?.let { ok("list" to json(it)) } ?: fail("请添加收货地址")
    }
    "address/addAddress" -> {
        val u = user(r.str("regUserId"))
        if (u == null) fail("请先登录")
        else save(Address(nextId("a"), u.id), r, "添加成功")
    }
    "address/update" -> addresses.find { it.id == r.str("addressId") && it.userId == r.str("regUserId") }?.let { save(it, r, "修改成功") }
        ?: fail("地址不存在")
    "address/updateState" -> addresses.find { it.id == r.str("addressId") && it.userId == r.str("regUserId") }?.let { a ->
        a.state = if (r.int("state", 1) == 0) 0 else 1
        if (a.state == 0) addresses.filter { it.userId == a.userId && it != a }.forEach { it.state = 1 }
        ok("msg" to "设置成功")
    } ?: fail("地址不存在")
    "address/delete" -> addresses.find { it.id == r.str("addressId") }?.let { a ->
        addresses.remove(a)
        if (a.state == 0) addresses.firstOrNull { it.userId == a.userId }?.state = 0
        ok("msg" to "删除成功")
    } ?: fail("地址不存在")

    "ecCollection/addAndRemove" -> {
        val u = user(r.str("regUserId"))
        val g = goods[r.str("goodsId")]
        when {
            u == null -> fail("请先登录")
            g == null -> fail("商品不存在")
            r.int("type") == 1 -> {
                if (collects.none { it.userId == u.id && it.goods == g }) collects += Collect(nextId("col"), u.id, g)
                ok("msg" to "收藏成功")
            }
            r.int("type") == 2 -> ok("msg" to "已取消收藏").also { collects.removeAll { it.userId == u.id && it.goods == g } }
            else -> fail("参数错误")
        }
    }
    "ecCollection/regIdAndGoods" -> user(r.str("regUserId"))?.let { u ->
        ok("list" to r.page(collects.filter { it.userId == u.id }.reversed()).map {
            obj("id" to it.id, "goodsId" to it.goods.id, "title" to it.goods.title, "shopRoastingPic" to it.goods.pic,
                "minPrice" to it.goods.minPrice, "maxPrice" to it.goods.maxPrice, "purchaseNum" to it.goods.purchaseNum)
        })
    } ?: fail("请先登录")
    else -> null
}

private fun Store.inArea(area: String) = goods.values.filter { area in it.areas }

private fun Store.ofShop(r: Req) = goods.values.filter { r.str("shopId").isEmpty() || it.shop.id == r.str("shopId") }

private fun sorted(list: List<Goods>, r: Req): List<Goods> {
    fun <T : Comparable<T>> by(dir: String, key: (Goods) -> T) = list.sortedBy(key).let { if (dir == "-1") it.reversed() else it }
    return when {
        r.str("dateSort").isNotEmpty() -> by(r.str("dateSort")) { it.createDate }
        r.str("priceSort").isNotEmpty() -> by(r.str("priceSort")) { it.minPrice }
        r.str("salesSort").isNotEmpty() -> by(r.str("salesSort")) { it.purchaseNum }
        else -> list
    }
}

private fun Store.json(a: Address): JSONObject = obj("id" to a.id, "province" to placeName(a.provinceId), "provinceId" to a.provinceId,
    "city" to placeName(a.cityId), "cityId" to a.cityId, "street" to a.street, "phone" to a.phone, "zipCode" to a.zipCode,
    "consignee" to a.consignee, "state" to a.state)

private fun Store.save(a: Address, r: Req, msg: String): JSONObject {
    val provinceId = r.str("provinceId")
    when {
        r.str("consignee").isEmpty() -> return fail("请填写收货人")
        !r.str("phone").matches(Regex("1\\d{10}")) -> return fail("手机号格式不正确")
        cities[provinceId].orEmpty().none { it.first == r.str("cityId") } -> return fail("请选择省市")
        r.str("street").isEmpty() -> return fail("请填写详细地址")
    }
    a.consignee = r.str("consignee")
    a.phone = r.str("phone")
    a.provinceId = provinceId
    a.cityId = r.str("cityId")
    a.street = r.str("street")
    a.zipCode = r.str("zipCode")
    a.state = if (r.int("state", 1) == 0) 0 else 1
    if (a !in addresses) addresses += a
    val mine = addresses.filter { it.userId == a.userId }
    if (a.state == 0) mine.filter { it != a }.forEach { it.state = 1 }
    else if (mine.none { it.state == 0 }) mine.first().state = 0
    return ok("msg" to msg)
}
