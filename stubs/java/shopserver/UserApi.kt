// Stands in for the app's shop server: login, profile, passwords, avatar upload, sign-in and points.
package shopserver

import com.alibaba.fastjson.JSONObject
import java.time.LocalDate
import kotlin.random.Random

const val SIGN_POINTS = 5

internal fun Store.userApi(path: String, r: Req): JSONObject? = when (path) {
    "message/judjment" -> {
        val phone = r.str("phone")
        if (!phone.matches(Regex("1\\d{10}"))) fail("手机号格式不正确")
        else ok("msg" to "验证码已发送").also { sms[phone] = Random.nextInt(100000, 1000000).toString() }
    }
    "user/phoneLoginByCode" -> {
        val phone = r.str("phone")
        if (sms[phone] == null) fail("请先获取验证码")
        else if (sms[phone] != r.str("code")) fail("验证码错误")
        else ok("result" to (users.find { it.phone == phone } ?: newUser(phone, "")).json())
    }
    "user/phoneLoginByPassword" -> {
        val u = users.find { it.phone == r.str("phone") && it.phone.isNotEmpty() }
        when {
            u == null -> fail("账号或密码错误")
            u.password.isEmpty() -> fail("该用户未设置密码")
            u.password != r.str("password") -> fail("账号或密码错误")
            else -> ok("result" to u.json())
        }
    }
    "connectWechat/weChatLogin" -> {
        val account = r.str("wechatAccount")
        if (account.isEmpty()) fail("微信授权失败")
        else ok("result" to (users.find { it.wechat == account } ?: newUser("", account).apply {
            nickname = r.str("nickname")
            photo = r.str("weChatPhoto")
        }).json())
    }
    "user/bindPhone" -> {
        val u = user(r.str("regUserId"))
        val phone = r.str("phone")
        when {
            u == null -> fail("用户不存在")
            sms[phone] == null -> fail("请先获取验证码")
            sms[phone] != r.str("code") -> fail("验证码错误")
            users.any { it.phone == phone && it != u } -> fail("该手机号已被绑定")
            else -> ok("result" to u.apply { this.phone = phone }.json())
        }
    }
    "user/lostPasswordByPhone" -> {
        val u = users.find { it.phone == r.str("phone") && it.phone.isNotEmpty() }
        when {
            u == null -> fail("该手机号未注册")
            sms[u.phone] == null -> fail("请先获取验证码")
            sms[u.phone] != r.str("code") -> fail("验证码错误")
            r.str("password").isEmpty() -> fail("密码不能为空")
            else -> ok("msg" to "密码重置成功").also { u.password = r.str("password") }
        }
    }
    "user/addPassword" -> {
        val u = user(r.str("id"))
        when {
            u == null -> fail("用户不存在")
            r.str("password").isEmpty() -> fail("密码不能为空")
            else -> ok("msg" to "密码设置成功").also { u.password = r.str("password") }
        }
    }
    "user/updatePassword" -> {
        val u = user(r.str("id"))
        when {
            u == null -> fail("用户不存在")
            u.password != r.str("password") -> fail("原密码错误")
            r.str("newPassword").isEmpty() -> fail("新密码不能为空")
            else -> ok("msg" to "密码修改成功").also { u.password = r.str("newPassword") }
        }
    }
    "user/getRegUserInfoById" -> user(r.str("id"))?.let { ok("result" to it.json()) } ?: fail("用户不存在")
    "user/updateRegUserInfo" -> {
        val u = user(r.str("id"))
        when {
            u == null -> fail("用户不存在")
            r.str("nickname").isEmpty() -> fail("请填写昵称")
            else -> ok("msg" to "保存成功").also {
                u.nickname = r.str("nickname")
                u.photo = r.str("photo")
                u.sex = r.int("sex")
                u.birthday = r.str("birthday")
            }
        }
    }
    "goods/uploadImg" -> {
        val file = r.file
        if (file == null || file.second.isEmpty()) fail("请选择图片")
        else {
            val pic = "/upload/avatar/" + r.str("regUserId").ifEmpty { "u" } + "_" + nextId("") + "." + file.first.substringAfterLast('.', "jpg")
            uploads[pic] = file.second
            ok("body" to obj("pic" to pic))
        }
    }
    "user/isHaveAttendance" -> user(r.str("regUserId"))?.let { u ->
        val today = LocalDate.now().toString()
        val streak = if (u.signDay == today || u.signDay == LocalDate.now().minusDays(1).toString()) u.continueDay else 0
        ok("result" to obj("flag" to (u.signDay == today), "continueDay" to streak, "integral" to SIGN_POINTS))
    } ?: fail("请先登录")
    "user/attendance" -> {
        val u = user(r.str("regUserId"))
        val today = LocalDate.now().toString()
        when {
            u == null -> fail("请先登录")
            u.signDay == today -> fail("今天已经签到过了")
            else -> {
                u.continueDay = if (u.signDay == LocalDate.now().minusDays(1).toString()) u.continueDay + 1 else 1
                u.signDay = today
                u.integral += SIGN_POINTS
                scores += Score(u.id, SIGN_POINTS, 2, System.currentTimeMillis())
                ok("result" to obj("integral" to SIGN_POINTS, "continueDay" to u.continueDay))
            }
        }
    }
    "user/findRegUserIntegralList" -> user(r.str("regUserId"))?.let { u ->
        val list = scores.filter { it.userId == u.id }.reversed()
        ok("result" to obj("totalIntegral" to u.integral, "list" to r.page(list).map {
            obj("createDate" to it.createDate, "integral" to it.integral, "acquisitionType" to it.type)
        }))
    } ?: fail("请先登录")
    else -> null
}

private fun Store.newUser(phone: String, wechat: String): User = User(nextId("u"), phone).also {
    it.wechat = wechat
    it.nickname = "用户" + phone.takeLast(4)
    users += it
}
