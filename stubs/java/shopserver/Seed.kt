// Stands in for the app's shop server: the small catalogue it starts with.
package shopserver

import com.alibaba.fastjson.JSONObject

internal fun Store.seed() {
    val now = System.currentTimeMillis()
    val s1 = Shop("s1", "官方旗舰店")
    val s2 = Shop("s2", "运动专营店")
    shops += listOf(s1, s2)
    fun leaf(id: String, name: String) = Category(id, name, "/upload/cat/$id.jpg")
    categories += Category("c1", "男鞋", "/upload/cat/c1.jpg", listOf(
        Category("c11", "运动鞋", "", listOf(leaf("c111", "跑步鞋"), leaf("c112", "篮球鞋"))),
        Category("c12", "休闲鞋", "", listOf(leaf("c121", "板鞋"), leaf("c122", "帆布鞋")))))
    categories += Category("c2", "女鞋", "/upload/cat/c2.jpg", listOf(
        Category("c21", "运动鞋", "", listOf(leaf("c211", "跑步鞋"), leaf("c212", "训练鞋"))),
        Category("c22", "单鞋", "", listOf(leaf("c221", "高跟鞋"), leaf("c222", "平底鞋")))))

    // colours: "name:price:originalPrice:stock" for every size
    fun add(id: String, shop: Shop, title: String, cat: String, areas: String, postage: Double, sold: Int, age: Int, sizes: String, colours: String) {
        val g = Goods(id, shop, title, "$title，透气舒适，轻便耐穿。", cat, areas.split(","), postage, sold, now - age * DAY)
        for (size in sizes.split(",")) for (c in colours.split(",")) {
            val (colour, price, original, stock) = c.split(":")
            g.combos += Combo("${id}k${g.combos.size + 1}", g, size, colour, price.toDouble(), original.toDouble(), stock.toInt())
        }
        goods[id] = g
    }
    add("g1", s1, "轻跑男子跑步鞋", "c111", "1,3", 0.0, 120, 30, "40,41,42", "黑:199:299:10,白:219:299:6")
    add("g2", s1, "缓震男子篮球鞋", "c112", "1,4", 0.0, 85, 10, "41,42,43", "黑红:459:599:4,白蓝:459:599:0")
    add("g3", s2, "经典男子板鞋", "c121", "2,3", 8.0, 300, 60, "39,40,41,42", "白:129:169:20")
    add("g4", s2, "男子帆布鞋", "c122", "2", 8.0, 42, 5, "40,41,42", "藏青:89:119:15,米白:89:119:12")
    add("g5", s1, "女子轻量跑步鞋", "c211", "1,3", 0.0, 210, 20, "36,37,38", "粉:229:329:8,灰:239:329:9")
    add("g6", s2, "女子综合训练鞋", "c212", "4", 10.0, 18, 2, "35,36,37,38", "黑:269:359:7")
    add("g7", s1, "女子细跟高跟鞋", "c221", "2,4", 0.0, 64, 40, "35,36,37", "裸色:329:429:5,黑:329:429:5")
    add("g8", s2, "女子平底单鞋", "c222", "3", 5.0, 150, 15, "35,36,37,38", "杏色:159:199:10")

    promotions += Promotion("p1", "春季跑鞋节", "/upload/banner/p1.jpg", "2", "", listOf("g1", "g5", "g2"), "")
    promotions += Promotion("p2", "品牌故事", "/upload/banner/p2.jpg", "4", "https://www.example.com/", emptyList(), "")
    promotions += Promotion("p3", "旗舰店上新", "/upload/banner/p3.jpg", "2", "", listOf("g2", "g7"), "s1")
    promotions += Promotion("p4", "专营店满减", "/upload/banner/p4.jpg", "4", "https://www.example.com/", emptyList(), "s2")
    ad = JSONObject(true).fluentPut("name", "新品上市").fluentPut("pic", "/upload/ad/1.jpg").fluentPut("url", "https://www.example.com/")

    provinces += listOf("11" to "北京市", "31" to "上海市", "33" to "浙江省", "44" to "广东省")
    cities["11"] = listOf("1101" to "北京市")
    cities["31"] = listOf("3101" to "上海市")
    cities["33"] = listOf("3301" to "杭州市", "3302" to "宁波市")
    cities["44"] = listOf("4401" to "广州市", "4403" to "深圳市")

    coupons += Coupon("cp1", "满100减10", 1, 10.0, 0.0, 100.0, 100, "", "订单满100元可用，全场通用", now)
    coupons += Coupon("cp2", "满300享9折", 2, 0.0, 10.0, 300.0, 50, "", "订单满300元享9折，全场通用", now)
    coupons += Coupon("cp3", "运动专营店无门槛5元", 1, 5.0, 0.0, 0.0, 20, "s2", "限运动专营店商品使用", now)
}
