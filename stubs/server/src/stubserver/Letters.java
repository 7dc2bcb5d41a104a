package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The member's letters: the paged list and one letter, whose whole answer is AES-encrypted. A
 * letter's type: "0" and "1" plain, "2" links a page (attr {url}), "3" a demand (attr {serviceType, id}).
 */
class Letters {

    /** The app's AppConfig.AES_PASSWORD. */
    static final String AES_PASSWORD = "YOUR_AES_KEY_16B";

    static void register(final StubServer s) {
        // status "" lists all, "0" the unread ones; newest first.
        s.route("/api/letter/list", req -> {
            String me = Db.s(req.member(), "id"), status = req.p("status");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : s.db.table("letters")) {
                if (!Db.s(l, "userId").equals(me) || !status.isEmpty() && !Db.s(l, "status").equals(status)) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "title", "content", "createTime", "status"}) o.addProperty(k, Db.s(l, k));
                rows.add(o);
            }
            rows.sort(Comparator.comparing((JsonObject l) -> Db.s(l, "createTime")).reversed());
            return Db.page(rows, req);
        });
        // Errors too are sent inside the encrypted envelope; reading a letter marks it read.
        s.route("/api/letter/details", req -> {
            String body;
            try {
                String me = Db.s(req.member(), "id");
                JsonObject l = s.db.find("letters", req.p("id"));
                if (l == null || !Db.s(l, "userId").equals(me)) throw ApiError.fail("消息不存在");
                l.addProperty("status", "1");
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "title", "type", "content", "createTime"}) o.addProperty(k, Db.s(l, k));
                if (l.has("attr")) o.addProperty("attr", Db.s(l, "attr"));
                body = StubServer.envelope("200", "成功", o);
            } catch (ApiError e) {
                body = StubServer.envelope(e.sc, e.getMessage(), null);
            }
            return new StubServer.Raw(encrypt(body));
        });
    }

    /** AES/ECB/PKCS5Padding under the password's UTF-8 bytes, as Base64 text. */
    static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_PASSWORD.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
