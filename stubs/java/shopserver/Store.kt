// Stands in for the app's shop server: the state it keeps in memory, seeded with a small catalogue.
package shopserver

import com.alibaba.fastjson.JSONObject

class User(val id: String, var phone: String) {
    var password = ""
    var nickname = ""
    var photo = ""
    var sex = 0
    var birthday = ""
    var wechat = ""
    var integral = 0
    var signDay = ""
    var continueDay = 0

    fun json(): JSONObject = obj("id" to id, "photo" to photo, "phone" to phone, "nickname" to nickname, "sex" to sex.toString(),
        "birthday" to birthday, "isHavePw" to if (password.isEmpty()) "0" else "1")
}

class Shop(val id: String, val name: String)

class Category(val id: String, val name: String, val pic: String, val children: List<Category> = emptyList()) {
    fun leafIds(): List<String> = if (children.isEmpty()) listOf(id) else children.flatMap { it.leafIds() }
}

class Goods(val id: String, val shop: Shop, val title: String, val describ: String, val categoryId: String, val areas: List<String>,
            val postage: Double, var purchaseNum: Int, val createDate: Long) {
    val combos = ArrayList<Combo>()
    val pic = "/upload/goods/${id}_1.jpg"
    val minPrice get() = combos.minOf { it.price }
    val maxPrice get() = combos.maxOf { it.price }

    fun card(): JSONObject = obj("goodsId" to id, "title" to title, "shopRoastingPic" to pic, "purchaseNum" to purchaseNum,
        "minPrice" to minPrice, "maxPrice" to maxPrice, "minOriginalPrice" to combos.minOf { it.originalPrice },
        "maxOriginalPrice" to combos.maxOf { it.originalPrice })
}

class Combo(val id: String, val goods: Goods, val size: String, val colour: String, val price: Double, val originalPrice: Double, var stock: Int)

class Promotion(val id: String, val title: String, val pic: String, val sort: String, val link: String, val goodsIds: List<String>, val shopId: String) {
    fun json(): JSONObject = obj("id" to id, "shopRoastingPic" to pic, "title" to title, "goodsId" to goodsIds.firstOrNull().orEmpty(),
        "linkAddress" to link, "picInx" to pic, "described" to title, "goodsIds" to goodsIds.joinToString(","), "sort" to sort)
}

class Coupon(val id: String, val name: String, val reward: Int, val amount: Double, val percent: Double, val money: Double, var num: Int,
             val shopId: String, val instruction: String, now: Long) {
    val startIssue = now - DAY
    val endIssue = now + 7 * DAY
    val start = now - DAY
    val end = now + 30 * DAY
    val value get() = if (reward == 2) percent else amount

    fun off(sum: Double): Double = round2(if (reward == 2) sum * percent / 100 else amount)

    fun json(id: String, valid: Int): JSONObject = obj("id" to id, "money" to money, "couponVal" to value, "couponsName" to name,
        "couponsNum" to num.toString(), "startDate" to start, "endDate" to end, "startIssueDate" to startIssue, "endIssueDate" to endIssue,
        "couponCode" to this.id, "instruction" to instruction, "isValid" to valid)
}

class UserCoupon(val id: String, val userId: String, val coupon: Coupon) {
    var usedBy = ""
}

class Address(val id: String, val userId: String) {
    var consignee = ""
    var phone = ""
    var provinceId = ""
    var cityId = ""
    var street = ""
    var zipCode = ""
    var state = 1
}

class CartLine(val id: String, val userId: String, val combo: Combo, var number: Int)

class OrderLine(val id: String, val combo: Combo, val quantity: Int) {
    val goodsName = combo.goods.title
    val price = combo.price
    var state = 1
    var reason = ""
}

class Order(val recordNum: String, val commonId: String, val userId: String, val shop: Shop, val createDate: Long) {
    val lines = ArrayList<OrderLine>()
    val traces = ArrayList<Pair<Long, String>>()
    var buyNickname = ""
    var phone = ""
    var userAddress = ""
    var message = ""
    var sumPrice = 0.0
    var postage = 0.0
    var coupon: UserCoupon? = null
    var couponAmount = 0.0
    var totalPrice = 0.0
    var state = 1
    var logisticsName = ""
    var logisticsNum = ""
    var deleted = false
}

class Score(val userId: String, val integral: Int, val type: Int, val createDate: Long)

class Collect(val id: String, val userId: String, val goods: Goods)

const val DAY = 86_400_000L

class Store {
    private var seq = 0
    private var orderSeq = 0
    val users = ArrayList<User>()
    val sms = HashMap<String, String>()
    val shops = ArrayList<Shop>()
    val categories = ArrayList<Category>()
    val goods = LinkedHashMap<String, Goods>()
    val promotions = ArrayList<Promotion>()
    var ad = JSONObject()
    val provinces = ArrayList<Pair<String, String>>()
    val cities = HashMap<String, List<Pair<String, String>>>()
    val coupons = ArrayList<Coupon>()
    val userCoupons = ArrayList<UserCoupon>()
    val addresses = ArrayList<Address>()
    val cart = ArrayList<CartLine>()
    val orders = ArrayList<Order>()
    val collects = ArrayList<Collect>()
    val scores = ArrayList<Score>()
    val uploads = HashMap<String, ByteArray>()

    init {
        seed()
    }

    fun nextId(prefix: String) = prefix + ++seq

    fun nextRecordNum() = fmt(System.currentTimeMillis(), "yyyyMMddHHmmss") + String.format("%04d", ++orderSeq)

    fun user(id: String): User? = users.find { it.id == id }

    fun combo(id: String): Combo? = goods.values.flatMap { it.combos }.find { it.id == id }

    fun placeName(id: String): String = (provinces + cities.values.flatten()).find { it.first == id }?.second.orEmpty()

    fun order(recordNum: String): Order? = orders.find { it.recordNum == recordNum && !it.deleted }
}
