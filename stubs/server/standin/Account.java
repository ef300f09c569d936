/*
 * Stand-in backend, account endpoints: sign-in, registration with a text-message code, and
 * password reset. The text-message gateway can't be had, so the code is written to the server's
 * log instead of being sent. Not part of the app.
 */
package standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Account {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Set<String> VERIFIED = new HashSet<>();
    private static final String API = "/TeacherAPP25/";

    static void register() {
        StandInServer.ROUTES.put(API + "Login/doLogin", Account::doLogin);
        StandInServer.ROUTES.put(API + "Regist/checkPhone", Account::checkPhone);
        StandInServer.ROUTES.put(API + "Regist/sendCode", Account::sendCode);
        StandInServer.ROUTES.put(API + "Regist/checkCode", Account::checkCode);
        StandInServer.ROUTES.put(API + "Regist/doReg", Account::doReg);
        StandInServer.ROUTES.put(API + "Login/checkPhoneExist", Account::checkPhoneExist);
        StandInServer.ROUTES.put(API + "Login/resetPwd", Account::resetPwd);
        StandInServer.ROUTES.put(API + "TeacherInfo/index", Account::teacherInfo);
    }

    static JsonObject teacher(String phone) {
        return StandInServer.find("teachers", "teacher_phone", phone);
    }

    /** The teacher that a session token belongs to, or null. */
    static JsonObject byToken(String token) {
        return token.isEmpty() ? null : StandInServer.find("teachers", "app_session_key", token);
    }

    private static Object doLogin(StandInServer.Request request) {
        JsonObject teacher = teacher(request.get("userPhone"));
        if (teacher == null) {
            return StandInServer.result("error", "该手机号码未注册");
        }
        if (!teacher.get("teacher_pwd").getAsString().equals(request.get("userPwd"))) {
            return StandInServer.result("error", "密码错误");
        }
        teacher.addProperty("app_session_key", UUID.randomUUID().toString().replace("-", ""));
        teacher.addProperty("client_key", request.get("clientKey"));
        teacher.addProperty("client_type", request.get("clientType"));
        teacher.addProperty("push_key", request.get("channelID"));
        teacher.addProperty("last_login_time", System.currentTimeMillis() / 1000);
        return StandInServer.result("ok", teacher);
    }

    private static Object checkPhone(StandInServer.Request request) {
        if (teacher(request.get("userPhone")) != null) {
            Map<String, Object> answer = StandInServer.result("error", "该手机号码已经注册");
            answer.put("state", 1);
            return answer;
        }
        return StandInServer.result("ok", "");
    }

    private static Object sendCode(StandInServer.Request request) {
        String phone = request.get("userPhone");
        if (!phone.matches("1\\d{10}")) {
            return StandInServer.result("error", "手机号码错误");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, code);
        VERIFIED.remove(phone);
        StandInServer.log("SMS to " + phone + ": code " + code);
        return StandInServer.result("ok", "验证码已发送");
    }

    private static Object checkCode(StandInServer.Request request) {
        String phone = request.get("userPhone");
        String code = CODES.get(phone);
        if (code == null || !code.equals(request.get("code"))) {
            return StandInServer.result("error", "验证码错误");
        }
        CODES.remove(phone);
        VERIFIED.add(phone);
        return StandInServer.result("ok", "验证成功");
    }

    private static Object doReg(StandInServer.Request request) {
        String phone = request.get("userPhone");
        if (teacher(phone) != null) {
            return StandInServer.result("error", "该手机号码已经注册");
        }
        if (!VERIFIED.remove(phone)) {
            return StandInServer.result("error", "请先验证手机号码");
        }
        JsonObject teacher = new JsonObject();
        teacher.addProperty("t_id", String.valueOf(1001 + StandInServer.table("teachers").size()));
        teacher.addProperty("teacher_name", "");
        teacher.addProperty("teacher_sex", "1");
        teacher.addProperty("teacher_phone", phone);
        teacher.addProperty("teacher_pwd", request.get("userPwd"));
        teacher.addProperty("teacher_state", "1");
        teacher.addProperty("regist_time", String.valueOf(System.currentTimeMillis() / 1000));
        teacher.addProperty("client_key", request.get("clientKey"));
        teacher.addProperty("client_type", request.get("clientType"));
        teacher.addProperty("push_key", request.get("channelID"));
        StandInServer.table("teachers").add(teacher);
        return StandInServer.result("ok", teacher);
    }

    private static Object checkPhoneExist(StandInServer.Request request) {
        if (teacher(request.get("userPhone")) == null) {
            return StandInServer.result("error", "该手机号码未注册");
        }
        return StandInServer.result("ok", "");
    }

    private static Object resetPwd(StandInServer.Request request) {
        String phone = request.get("userPhone");
        JsonObject teacher = teacher(phone);
        if (teacher == null) {
            return StandInServer.result("error", "该手机号码未注册");
        }
        if (!VERIFIED.remove(phone)) {
            return StandInServer.result("error", "请先验证手机号码");
        }
        teacher.addProperty("teacher_pwd", request.get("userPwd"));
        return StandInServer.result("ok", "密码修改成功");
    }

    /** The signed-in teacher's record, flat; a bad token gets a message. */
    private static Object teacherInfo(StandInServer.Request request) {
        JsonObject teacher = byToken(request.get("token"));
        if (teacher == null) {
            return StandInServer.result("error", request.get("token").isEmpty() ? "您还没有登录，请先登录" : "登录已过期，请重新登录");
        }
        JsonObject answer = teacher.deepCopy();
        answer.remove("teacher_pwd");
        answer.addProperty("result", "ok");
        return answer;
    }
}
