/*
 * Stand-in backend, courses and ratings: the teacher's courses and enrolled students with their
 * weekly slots, lesson records, the teacher's evaluations of lessons (text and photos) and the
 * students' evaluations. Not part of the app.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Ratings {

    private static final String API = "/TeacherAPP25/";
    private static final int PAGE = 10;

    static void register() {
        StandInServer.ROUTES.put(API + "Comments/index", Ratings::index);
        StandInServer.ROUTES.put(API + "Comments/myStudents", Ratings::myStudents);
        StandInServer.ROUTES.put(API + "CourseManage/index", Ratings::courses);
        StandInServer.ROUTES.put(API + "Comments/commentList", Ratings::commentList);
        StandInServer.ROUTES.put(API + "Comments/comment", Ratings::comment);
        StandInServer.ROUTES.put(API + "Comments/doCommentImg", Ratings::doCommentImg);
        StandInServer.ROUTES.put(API + "Comments/doComment", Ratings::doComment);
        StandInServer.ROUTES.put(API + "Comments/userComments", Ratings::userComments);
        StandInServer.ROUTES.put(API + "CourseManage/classRecord", Ratings::classRecord);
        StandInServer.ROUTES.put(API + "CourseManage/courseInfo", Ratings::courseInfo);
    }

    private static String teacherId(StandInServer.Request request) {
        return StandInServer.text(Account.byToken(request.get("token")), "t_id");
    }

    /** Rows of a table that belong to the signed-in teacher and match every given field. */
    private static List<JsonObject> rows(String table, String tId, String... keyValues) {
        List<JsonObject> list = new ArrayList<>();
        outer:
        for (JsonElement e : StandInServer.table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (tId.isEmpty() || !StandInServer.text(row, "t_id").equals(tId)) {
                continue;
            }
            for (int i = 0; i < keyValues.length; i += 2) {
                if (!keyValues[i + 1].isEmpty() && !StandInServer.text(row, keyValues[i]).equals(keyValues[i + 1])) {
                    continue outer;
                }
            }
            list.add(row);
        }
        return list;
    }

    private static JsonObject student(String uId) {
        return StandInServer.find("students", "u_id", uId);
    }

    private static Object index(StandInServer.Request request) {
        String evaluation = request.get("evaluation");
        Map<String, JsonObject> pairs = new LinkedHashMap<>();
        for (JsonObject record : rows("records", teacherId(request), "course_name", request.get("course_name"), "u_id", request.get("u_id"))) {
            boolean evaluated = !StandInServer.text(record, "teacher_evaluate_content").isEmpty();
            if ("1".equals(evaluation) && evaluated || "2".equals(evaluation) && !evaluated) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("u_id", StandInServer.text(record, "u_id"));
            row.addProperty("user_name", StandInServer.text(student(StandInServer.text(record, "u_id")), "user_name"));
            row.addProperty("course_name", StandInServer.text(record, "course_name"));
            row.addProperty("head_image", StandInServer.text(student(StandInServer.text(record, "u_id")), "head_image"));
            pairs.put(StandInServer.text(record, "u_id") + "/" + StandInServer.text(record, "course_name"), row);
        }
        JsonArray answer = new JsonArray();
        pairs.values().forEach(answer::add);
        return answer;
    }

    private static Object myStudents(StandInServer.Request request) {
        Map<String, JsonObject> students = new LinkedHashMap<>();
        for (JsonObject enrolment : rows("enrolments", teacherId(request))) {
            JsonObject row = new JsonObject();
            row.addProperty("u_id", StandInServer.text(enrolment, "u_id"));
            row.addProperty("user_name", StandInServer.text(student(StandInServer.text(enrolment, "u_id")), "user_name"));
            students.put(StandInServer.text(enrolment, "u_id"), row);
        }
        JsonArray answer = new JsonArray();
        students.values().forEach(answer::add);
        return answer;
    }

    private static Object courses(StandInServer.Request request) {
        JsonArray answer = new JsonArray();
        rows("courses", teacherId(request)).forEach(answer::add);
        return answer;
    }

    private static JsonObject record(JsonObject record) {
        JsonObject row = record.deepCopy();
        JsonObject student = student(StandInServer.text(record, "u_id"));
        JsonObject teacher = StandInServer.find("teachers", "t_id", StandInServer.text(record, "t_id"));
        row.addProperty("user_name", StandInServer.text(student, "user_name"));
        row.addProperty("head_image", StandInServer.text(student, "head_image"));
        row.addProperty("teacher_name", StandInServer.text(teacher, "teacher_name"));
        row.addProperty("teacher_image", StandInServer.text(teacher, "head_image"));
        return row;
    }

    private static Object commentList(StandInServer.Request request) {
        List<JsonObject> records = rows("records", teacherId(request), "u_id", request.get("u_id"), "course_name", request.get("course_name"));
        records.sort(Comparator.comparingLong((JsonObject r) -> Long.parseLong(StandInServer.text(r, "begin_time"))).reversed());
        JsonArray answer = new JsonArray();
        records.forEach(r -> answer.add(record(r)));
        return answer;
    }

    private static JsonObject ownRecord(StandInServer.Request request) {
        List<JsonObject> records = rows("records", teacherId(request), "record_id", request.get("record_id"));
        return request.get("record_id").isEmpty() || records.isEmpty() ? null : records.get(0);
    }

    private static Object comment(StandInServer.Request request) {
        JsonObject record = ownRecord(request);
        return record == null ? StandInServer.result("error", "没有这节课") : record(record);
    }

    private static Object doCommentImg(StandInServer.Request request) {
        StandInServer.Upload upload = request.files.get("filename");
        if (ownRecord(request) == null || upload == null) {
            return StandInServer.result("error", "上传失败");
        }
        Map<String, Object> answer = StandInServer.result("ok", "上传成功");
        answer.put("type", upload.contentType);
        answer.put("url", StandInServer.store("comment", upload));
        return answer;
    }

    private static Object doComment(StandInServer.Request request) {
        JsonObject record = ownRecord(request);
        String content = request.get("content").trim();
        if (record == null) {
            return StandInServer.result("error", "没有这节课");
        }
        if (content.isEmpty() || content.length() > 300) {
            return StandInServer.result("error", "评价内容为1到300个字");
        }
        record.addProperty("teacher_evaluate_content", Answers.base64(content));
        record.addProperty("teacher_evaluate_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        record.addProperty("teacher_evaluate_images", request.get("images"));
        return StandInServer.result("ok", "评价成功");
    }

    private static Object userComments(StandInServer.Request request) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject r : rows("records", teacherId(request))) {
            if (!StandInServer.text(r, "user_evaluate_content").isEmpty()) {
                records.add(r);
            }
        }
        records.sort(Comparator.comparing((JsonObject r) -> StandInServer.text(r, "user_evaluate_time")).reversed());
        int page = request.get("pageId").isEmpty() ? 0 : Integer.parseInt(request.get("pageId"));
        JsonArray answer = new JsonArray();
        for (int i = page * PAGE; i < Math.min(records.size(), (page + 1) * PAGE); i++) {
            answer.add(record(records.get(i)));
        }
        return answer;
    }

    private static int lessonsOn(List<JsonObject> enrolments, Calendar day, boolean passedOnly) {
        String dayIndex = String.valueOf(day.get(Calendar.DAY_OF_WEEK) - 1);
        String now = new SimpleDateFormat("HH:mm").format(day.getTime());
        int count = 0;
        for (JsonObject enrolment : enrolments) {
            for (JsonElement slot : enrolment.getAsJsonArray("slots")) {
                if (StandInServer.text(slot.getAsJsonObject(), "day_index").equals(dayIndex)
                        && (!passedOnly || StandInServer.text(slot.getAsJsonObject(), "begin_time").compareTo(now) <= 0)) {
                    count++;
                }
            }
        }
        return count;
    }

    private static Object classRecord(StandInServer.Request request) {
        String tId = teacherId(request);
        List<JsonObject> all = rows("enrolments", tId);
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        JsonArray list = new JsonArray();
        for (JsonObject enrolment : rows("enrolments", tId, "course_name", request.get("course_name"))) {
            boolean onDay = request.get("week").isEmpty();
            for (JsonElement slot : enrolment.getAsJsonArray("slots")) {
                onDay |= StandInServer.text(slot.getAsJsonObject(), "day_index").equals(request.get("week"));
            }
            if (onDay) {
                JsonObject row = new JsonObject();
                row.addProperty("u_id", StandInServer.text(enrolment, "u_id"));
                row.addProperty("user_name", StandInServer.text(student(StandInServer.text(enrolment, "u_id")), "user_name"));
                row.addProperty("course_name", StandInServer.text(enrolment, "course_name"));
                row.addProperty("course_image", StandInServer.text(rows("courses", tId, "course_name", StandInServer.text(enrolment, "course_name")).get(0), "course_image"));
                list.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("todaycourse", lessonsOn(all, today, true) + "/" + lessonsOn(all, today, false));
        answer.addProperty("tomorrowcourse", String.valueOf(lessonsOn(all, tomorrow, false)));
        answer.add("list", list);
        return answer;
    }

    private static Object courseInfo(StandInServer.Request request) {
        String tId = teacherId(request);
        List<JsonObject> enrolments = rows("enrolments", tId, "u_id", request.get("u_id"), "course_name", request.get("course_name"));
        if (request.get("u_id").isEmpty() || enrolments.isEmpty()) {
            return StandInServer.result("error", "没有这门课程");
        }
        JsonObject enrolment = enrolments.get(0);
        JsonObject student = student(StandInServer.text(enrolment, "u_id"));
        JsonArray records = new JsonArray();
        int used = 0;
        for (JsonObject r : rows("records", tId, "u_id", StandInServer.text(enrolment, "u_id"), "course_name", StandInServer.text(enrolment, "course_name"))) {
            used += Integer.parseInt(StandInServer.text(r, "time_length"));
            JsonObject row = new JsonObject();
            row.addProperty("course_name", StandInServer.text(r, "course_name"));
            row.addProperty("time_length", StandInServer.text(r, "time_length"));
            row.addProperty("begin_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(StandInServer.text(r, "begin_time")) * 1000)));
            records.add(row);
        }
        JsonObject clist = new JsonObject();
        clist.addProperty("course_name", StandInServer.text(enrolment, "course_name"));
        clist.addProperty("use_hours", String.valueOf(used));
        clist.addProperty("course_hours", StandInServer.text(enrolment, "course_hours"));
        clist.addProperty("user_name", StandInServer.text(student, "user_name"));
        clist.addProperty("user_phone", StandInServer.text(student, "user_phone"));
        clist.addProperty("user_address", StandInServer.text(student, "user_address"));
        JsonObject answer = new JsonObject();
        answer.add("clist", clist);
        answer.add("classlist", enrolment.getAsJsonArray("slots"));
        answer.add("recordlist", records);
        return answer;
    }
}
