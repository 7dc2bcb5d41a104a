package stubserver;

import com.google.gson.JsonArray;

/** Endpoints every screen shares: the app version and uploads. */
class Common {

    static void register(final StubServer s) {
        s.route("/api/common/app_version", req -> s.db.obj("appVersion"));
        // Every file sent under "file", in the order sent.
        s.route("/api/upload", req -> {
            JsonArray urls = new JsonArray();
            for (String url : req.files("file")) urls.add(url);
            if (urls.size() == 0) throw ApiError.fail("请选择上传的文件");
            return urls;
        });
    }
}
