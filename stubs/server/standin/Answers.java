/*
 * Stand-in backend, questions and answers: students' questions, the one-to-one threads in which
 * teachers answer them (text, images, voice), deletion of a teacher's own answer, and reports.
 * Threads are kept as elements, each in the thread of one teacher on one question. Not part of
 * the app.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Answers {

    private static final String API = "/TeacherAPP25/";
    private static final int PAGE = 10;

    static void register() {
        StandInServer.ROUTES.put(API + "AskList/index", Answers::index);
        StandInServer.ROUTES.put(API + "AskList/askInfo", r -> ask(StandInServer.find("asks", "ask_id", r.get("ask_id"))));
        StandInServer.ROUTES.put(API + "AskList/answerList", Answers::answerList);
        StandInServer.ROUTES.put(API + "AskList/oneToOne", Answers::oneToOne);
        StandInServer.ROUTES.put(API + "AskList/myAnswer", Answers::myAnswer);
        StandInServer.ROUTES.put(API + "Answer/addAnswer", Answers::addAnswer);
        StandInServer.ROUTES.put(API + "Answer/addFile", Answers::addFile);
        StandInServer.ROUTES.put(API + "Answer/delAnswer", Answers::delAnswer);
        StandInServer.ROUTES.put(API + "Report/ask", r -> report("ask", r.get("ask_id"), r));
        StandInServer.ROUTES.put(API + "Report/reportUserAnswer", r -> report("user", r.get("element_id"), r));
        StandInServer.ROUTES.put(API + "Report/reportTeacherAnswer", r -> report("teacher", r.get("element_id"), r));
    }

    static String base64(String plain) {
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    private static List<JsonObject> elements(String askId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : StandInServer.table("elements")) {
            if (StandInServer.text(e.getAsJsonObject(), "ask_id").equals(askId)) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort(Comparator.comparingLong(e -> Long.parseLong(StandInServer.text(e, "element_time"))));
        return list;
    }

    /** The answering teachers of a question, each with the first element they wrote. */
    private static Map<String, JsonObject> answerers(String askId) {
        Map<String, JsonObject> first = new LinkedHashMap<>();
        for (JsonObject e : elements(askId)) {
            if ("teacher".equals(StandInServer.text(e, "body_type"))) {
                first.putIfAbsent(StandInServer.text(e, "thread"), e);
            }
        }
        return first;
    }

    private static JsonObject ask(JsonObject row) {
        if (row == null) {
            return new JsonObject();
        }
        JsonObject ask = row.deepCopy();
        JsonObject student = StandInServer.find("students", "u_id", StandInServer.text(row, "u_id"));
        ask.addProperty("user_name", StandInServer.text(student, "user_name"));
        ask.addProperty("head_image", StandInServer.text(student, "head_image"));
        ask.addProperty("answer_count", String.valueOf(answerers(StandInServer.text(row, "ask_id")).size()));
        ask.addProperty("ask_state", row.has("best_t_id") ? "2" : "1");
        ask.remove("best_t_id");
        return ask;
    }

    private static Object index(StandInServer.Request request) {
        List<JsonObject> asks = new ArrayList<>();
        for (JsonElement e : StandInServer.table("asks")) {
            asks.add(e.getAsJsonObject());
        }
        asks.sort(Comparator.comparingLong((JsonObject a) -> Long.parseLong(StandInServer.text(a, "ask_time"))).reversed());
        int page = request.get("p").isEmpty() ? 1 : Integer.parseInt(request.get("p"));
        JsonArray answer = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(asks.size(), page * PAGE); i++) {
            answer.add(ask(asks.get(i)));
        }
        return answer;
    }

    private static Object answerList(StandInServer.Request request) {
        JsonObject ask = StandInServer.find("asks", "ask_id", request.get("ask_id"));
        JsonArray answer = new JsonArray();
        for (Map.Entry<String, JsonObject> entry : answerers(request.get("ask_id")).entrySet()) {
            JsonObject teacher = StandInServer.find("teachers", "t_id", entry.getKey());
            JsonObject e = entry.getValue();
            JsonObject row = new JsonObject();
            row.addProperty("t_id", entry.getKey());
            row.addProperty("ask_id", request.get("ask_id"));
            row.addProperty("user_name", StandInServer.text(teacher, "teacher_name"));
            row.addProperty("head_image", StandInServer.text(teacher, "head_image"));
            row.addProperty("best_answer", entry.getKey().equals(StandInServer.text(ask, "best_t_id")) ? "1" : "0");
            for (String key : new String[]{"element_text", "element_voice", "element_voice_length", "element_images", "element_time"}) {
                row.addProperty(key, StandInServer.text(e, key));
            }
            answer.add(row);
        }
        return answer;
    }

    private static Object oneToOne(StandInServer.Request request) {
        JsonArray answer = new JsonArray();
        for (JsonObject e : elements(request.get("ask_id"))) {
            if (!StandInServer.text(e, "thread").equals(request.get("t_id"))) {
                continue;
            }
            boolean user = "user".equals(StandInServer.text(e, "body_type"));
            JsonObject body = user ? StandInServer.find("students", "u_id", StandInServer.text(e, "body_id"))
                    : StandInServer.find("teachers", "t_id", StandInServer.text(e, "body_id"));
            JsonObject row = e.deepCopy();
            row.remove("thread");
            row.remove("body_type");
            row.remove("body_id");
            row.addProperty(user ? "u_id" : "t_id", StandInServer.text(e, "body_id"));
            row.addProperty("element_body_id", StandInServer.text(e, "body_id"));
            row.addProperty("element_body_type", StandInServer.text(e, "body_type"));
            row.addProperty("body_name", StandInServer.text(body, user ? "user_name" : "teacher_name"));
            row.addProperty("body_head", StandInServer.text(body, "head_image"));
            answer.add(row);
        }
        return answer;
    }

    private static Object myAnswer(StandInServer.Request request) {
        JsonObject teacher = Account.byToken(request.get("token"));
        JsonArray answer = new JsonArray();
        if (teacher != null) {
            for (JsonElement a : StandInServer.table("asks")) {
                String askId = StandInServer.text(a.getAsJsonObject(), "ask_id");
                if (answerers(askId).containsKey(StandInServer.text(teacher, "t_id"))) {
                    answer.add(ask(a.getAsJsonObject()));
                }
            }
        }
        return answer;
    }

    /** A new element in the signed-in teacher's own thread on the question, or an error answer. */
    private static Object addElement(StandInServer.Request request, String key, String value, String voiceLength) {
        JsonObject teacher = Account.byToken(request.get("token"));
        if (teacher == null) {
            return StandInServer.result("error", "请重新登陆");
        }
        if (StandInServer.find("asks", "ask_id", request.get("askid")) == null) {
            return StandInServer.result("error", "问题不存在");
        }
        JsonObject e = new JsonObject();
        e.addProperty("element_id", String.valueOf(System.nanoTime()));
        e.addProperty("ask_id", request.get("askid"));
        e.addProperty("thread", StandInServer.text(teacher, "t_id"));
        e.addProperty("body_type", "teacher");
        e.addProperty("body_id", StandInServer.text(teacher, "t_id"));
        e.addProperty(key, value);
        e.addProperty("element_voice_length", voiceLength);
        e.addProperty("element_time", String.valueOf(System.currentTimeMillis() / 1000));
        e.addProperty("report_state", "0");
        StandInServer.table("elements").add(e);
        return StandInServer.result("ok", "回答成功");
    }

    private static Object addAnswer(StandInServer.Request request) {
        if (request.get("content").trim().isEmpty()) {
            return StandInServer.result("error", "回答内容不能为空");
        }
        return addElement(request, "element_text", base64(request.get("content")), "");
    }

    private static Object addFile(StandInServer.Request request) {
        StandInServer.Upload upload = request.files.get("filename");
        if (upload == null) {
            return StandInServer.result("error", "没有文件");
        }
        if ("voice".equals(request.get("type"))) {
            String url = "http://app.example/" + StandInServer.store("voice", upload);
            return addElement(request, "element_voice", url, request.get("voicelength"));
        }
        return addElement(request, "element_images", StandInServer.store("img", upload), "");
    }

    private static Object delAnswer(StandInServer.Request request) {
        JsonObject teacher = Account.byToken(request.get("token"));
        JsonObject e = StandInServer.find("elements", "element_id", request.get("element_id"));
        if (teacher == null || e == null || !"teacher".equals(StandInServer.text(e, "body_type"))
                || !StandInServer.text(e, "body_id").equals(StandInServer.text(teacher, "t_id"))) {
            return StandInServer.result("error", "只能删除自己的回答");
        }
        StandInServer.table("elements").remove(e);
        return StandInServer.result("ok", "删除成功");
    }

    private static Object report(String kind, String id, StandInServer.Request request) {
        JsonObject target = "ask".equals(kind) ? StandInServer.find("asks", "ask_id", id)
                : StandInServer.find("elements", "element_id", id);
        if (target == null || !"ask".equals(kind) && !kind.equals(StandInServer.text(target, "body_type"))) {
            return StandInServer.result("error", "举报的内容不存在");
        }
        JsonObject report = new JsonObject();
        report.addProperty("kind", kind);
        report.addProperty("id", id);
        report.addProperty("client_key", request.get("client_key"));
        report.addProperty("reason", request.get("report_reson"));
        StandInServer.table("reports").add(report);
        if (!"ask".equals(kind)) {
            target.addProperty("report_state", "1");
        }
        return StandInServer.result("ok", "举报成功");
    }
}
