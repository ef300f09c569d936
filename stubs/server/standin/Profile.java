/*
 * Stand-in backend, the teacher's profile and portfolio: profile fields and photo, address
 * regions, teaching characteristics, courses offered, artistic achievements, teaching results,
 * personal experience and the photo and video album. Not part of the app.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

class Profile {

    private static final String API = "/TeacherAPP25/";
    private static final int ALBUM_LIMIT = 50;

    static void register() {
        edit("editName", "name", "teacher_name");
        edit("editSex", "sex", "teacher_sex");
        edit("editBirthday", "birthady", "teacher_birthday");
        edit("editTeachTime", "teachtime", "begin_teach_time");
        edit("editAdr", "province", "teacher_province");
        StandInServer.ROUTES.put(API + "TeacherInfo/feature", r -> catalogue(r, "features", "teach_feature"));
        StandInServer.ROUTES.put(API + "TeacherInfo/editFeature", r -> choose(r, "tags", "teach_feature"));
        StandInServer.ROUTES.put(API + "TeacherInfo/course", r -> {
            JsonObject answer = new JsonObject();
            answer.add("clist", catalogue(r, "course_catalogue", "open_course"));
            return answer;
        });
        StandInServer.ROUTES.put(API + "TeacherInfo/editCourse", r -> choose(r, "courses", "open_course"));
        StandInServer.ROUTES.put("/Home/Area/getCity", Profile::regions);
        StandInServer.ROUTES.put("/TeacherPublic/Upload/upFile", Profile::upFile);
        portfolio("Successes", "Successes", "successes", "successe_id", "successe_time", null, "successe_content");
        portfolio("Results", "Results", "results", "result_id", "result_day", null, "result_content");
        portfolio("History", "History", "histories", "history_id", "begin_day", "end_day", "history_content");
        StandInServer.ROUTES.put(API + "Photos/index", Profile::photos);
        StandInServer.ROUTES.put(API + "Photos/addPhotos", Profile::addPhoto);
        StandInServer.ROUTES.put(API + "Photos/delPhotos", Profile::delPhotos);
    }

    private static Object expired() {
        return StandInServer.result("error", "登录已过期，请重新登录");
    }

    /** An editor of one profile field; the address also takes its city. */
    private static void edit(String path, String param, String field) {
        StandInServer.ROUTES.put(API + "TeacherInfo/" + path, r -> {
            JsonObject teacher = Account.byToken(r.get("token"));
            if (teacher == null) {
                return expired();
            }
            String value = r.get(param);
            teacher.addProperty(field, "teachtime".equals(param) && value.length() >= 4 ? value.substring(0, 4) : value);
            if ("province".equals(param)) {
                teacher.addProperty("teacher_city", r.get("city"));
            }
            return StandInServer.result("ok", "修改成功");
        });
    }

    /** A catalogue with has=1 on the entries that the teacher's comma list holds. */
    private static JsonArray catalogue(StandInServer.Request request, String table, String field) {
        List<String> chosen = Arrays.asList(StandInServer.text(Account.byToken(request.get("token")), field).split(","));
        JsonArray answer = new JsonArray();
        for (JsonElement e : StandInServer.table(table)) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            String key = row.has("c_id") ? StandInServer.text(row, "c_id") : StandInServer.text(row, "feature_name");
            row.addProperty("has", chosen.contains(key) ? 1 : 0);
            answer.add(row);
        }
        return answer;
    }

    private static Object choose(StandInServer.Request request, String param, String field) {
        JsonObject teacher = Account.byToken(request.get("token"));
        if (teacher == null) {
            return expired();
        }
        teacher.addProperty(field, request.get(param));
        return StandInServer.result("ok", "保存成功");
    }

    private static Object regions(StandInServer.Request request) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : StandInServer.table("regions")) {
            if (StandInServer.text(e.getAsJsonObject(), "parent_id").equals(request.get("p"))) {
                JsonObject row = new JsonObject();
                row.addProperty("region_id", StandInServer.text(e.getAsJsonObject(), "region_id"));
                row.addProperty("region_name", StandInServer.text(e.getAsJsonObject(), "region_name"));
                answer.add(row);
            }
        }
        return answer;
    }

    private static Object upFile(StandInServer.Request request) {
        JsonObject teacher = Account.byToken(request.get("token"));
        StandInServer.Upload upload = request.files.get("filename");
        if (teacher == null || upload == null) {
            return StandInServer.result("error", "上传失败");
        }
        String url = StandInServer.store("head", upload);
        teacher.addProperty("head_image", url);
        java.util.Map<String, Object> answer = StandInServer.result("ok", "上传成功");
        answer.put("url", url);
        return answer;
    }

    private static JsonArray own(String table, JsonObject teacher) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : StandInServer.table(table)) {
            if (StandInServer.text(e.getAsJsonObject(), "t_id").equals(StandInServer.text(teacher, "t_id"))) {
                rows.add(e);
            }
        }
        return rows;
    }

    private static JsonObject ownRow(String table, String idKey, JsonObject teacher, String id) {
        JsonObject row = StandInServer.find(table, idKey, id);
        return row != null && StandInServer.text(row, "t_id").equals(StandInServer.text(teacher, "t_id")) ? row : null;
    }

    /** index, add, mod and del of one portfolio list, whose rows have a time (or two) and a text. */
    private static void portfolio(String path, String name, String table, String idKey, String start, String end, String content) {
        StandInServer.ROUTES.put(API + path + "/index", r -> {
            JsonObject teacher = Account.byToken(r.get("token"));
            return teacher == null ? expired() : own(table, teacher);
        });
        StandInServer.Api save = r -> {
            JsonObject teacher = Account.byToken(r.get("token"));
            if (teacher == null) {
                return expired();
            }
            if (r.get("content").trim().isEmpty() || r.get("content").length() > 100) {
                return StandInServer.result("error", "内容为1到100个字");
            }
            JsonObject row;
            if (r.get("id").isEmpty()) {
                row = new JsonObject();
                row.addProperty(idKey, String.valueOf(System.nanoTime()));
                row.addProperty("t_id", StandInServer.text(teacher, "t_id"));
                StandInServer.table(table).add(row);
            } else if ((row = ownRow(table, idKey, teacher, r.get("id"))) == null) {
                return StandInServer.result("error", "没有这一条");
            }
            row.addProperty(start, r.get("startday"));
            if (end != null) {
                row.addProperty(end, r.get("endday"));
            }
            row.addProperty(content, r.get("content"));
            if ("results".equals(table)) {
                row.addProperty("result_name", r.get("content"));
            }
            return StandInServer.result("ok", "保存成功");
        };
        StandInServer.ROUTES.put(API + path + "/add" + name, save);
        StandInServer.ROUTES.put(API + path + "/mod" + name, save);
        StandInServer.ROUTES.put(API + path + "/del" + name, r -> {
            JsonObject teacher = Account.byToken(r.get("token"));
            JsonObject row = teacher == null ? null : ownRow(table, idKey, teacher, r.get("id"));
            if (row == null) {
                return StandInServer.result("error", "没有这一条");
            }
            StandInServer.table(table).remove(row);
            return StandInServer.result("ok", "删除成功");
        });
    }

    private static Object photos(StandInServer.Request request) {
        JsonObject teacher = Account.byToken(request.get("token"));
        if (teacher == null) {
            return expired();
        }
        JsonObject answer = new JsonObject();
        answer.add("ilist", own("photos", teacher));
        answer.add("vlist", own("videos", teacher));
        return answer;
    }

    private static Object addPhoto(StandInServer.Request request) {
        JsonObject teacher = Account.byToken(request.get("token"));
        StandInServer.Upload upload = request.files.get("filename");
        if (teacher == null || upload == null) {
            return StandInServer.result("error", "上传失败");
        }
        if (own("photos", teacher).size() + own("videos", teacher).size() >= ALBUM_LIMIT) {
            return StandInServer.result("error", "照片和视频最多只能上传50个");
        }
        JsonObject row = new JsonObject();
        row.addProperty("t_id", StandInServer.text(teacher, "t_id"));
        String url = StandInServer.store("album", upload);
        if ("video".equals(request.get("type"))) {
            row.addProperty("video_id", String.valueOf(System.nanoTime()));
            row.addProperty("video_url", url);
            row.addProperty("video_index", "0");
            StandInServer.table("videos").add(row);
        } else {
            row.addProperty("pic_id", String.valueOf(System.nanoTime()));
            row.addProperty("pic_url", url);
            row.addProperty("mini_pic_url", url);
            row.addProperty("pic_index", "0");
            StandInServer.table("photos").add(row);
        }
        return StandInServer.result("ok", "上传成功");
    }

    private static Object delPhotos(StandInServer.Request request) {
        JsonObject teacher = Account.byToken(request.get("token"));
        if (teacher == null) {
            return expired();
        }
        for (String id : request.get("ids").split(",")) {
            JsonObject row = ownRow("photos", "pic_id", teacher, id);
            StandInServer.table("photos").remove(row);
        }
        for (String id : request.get("vids").split(",")) {
            JsonObject row = ownRow("videos", "video_id", teacher, id);
            StandInServer.table("videos").remove(row);
        }
        return StandInServer.result("ok", "删除成功");
    }
}
