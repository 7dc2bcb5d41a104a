package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/** The regions of area.js (provinces p, cities c by province, districts d by city), as the app has them. */
public class Regions {

    private static JsonObject area;

    private static synchronized JsonObject area() {
        if (area == null) {
            try (InputStream in = Regions.class.getResourceAsStream("area.js")) {
                area = JsonParser.parseString(new String(StubServer.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return area;
    }

    /**
     * The province, city and district of a district's or a city's adcode: {provcode, provname,
     * citycode, cityname, adcode, adname}, where a city stands as its own district; null when the
     * code is unknown.
     */
    public static JsonObject lookup(String adcode) {
        for (JsonElement p : area().getAsJsonArray("p")) {
            String provcode = s(p, "adcode");
            for (JsonElement c : children("c", provcode)) {
                String citycode = s(c, "adcode");
                if (citycode.equals(adcode)) return region(p, c, c);
                for (JsonElement d : children("d", citycode)) {
                    if (s(d, "adcode").equals(adcode)) return region(p, c, d);
                }
            }
        }
        return null;
    }

    private static JsonArray children(String level, String code) {
        JsonObject map = area().getAsJsonObject(level);
        return map.has(code) ? map.getAsJsonArray(code) : new JsonArray();
    }

    private static JsonObject region(JsonElement p, JsonElement c, JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("provcode", s(p, "adcode"));
        o.addProperty("provname", s(p, "name"));
        o.addProperty("citycode", s(c, "adcode"));
        o.addProperty("cityname", s(c, "name"));
        o.addProperty("adcode", s(d, "adcode"));
        o.addProperty("adname", s(d, "name"));
        return o;
    }

    private static String s(JsonElement e, String key) {
        return e.getAsJsonObject().get(key).getAsString();
    }
}
