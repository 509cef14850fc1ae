/*
 * Backend replacement (test source root): writes the answers that the app bundles in its assets
 * (get_city_list.do and city<mapid>.do, read by DateConfigure before the server has answered) from
 * the same seed data and in the same wire format as the server. Run once when seed.json changes:
 * java -cp target/test-classes:<class path> com.taldario.backend.Assets
 */
package com.taldario.backend;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public final class Assets {
    private Assets() {
    }

    public static void main(String[] args) throws Exception {
        Backend b = Backend.start("http://127.0.0.1:18086");
        File dir = new File("src/main/assets");
        dir.mkdirs();
        Files.write(new File(dir, "get_city_list.do").toPath(), CityApi.cityList(b.state, null).encode());
        for (Map<String, String> c : b.state.rows("cities"))
            Files.write(new File(dir, "city" + c.get("id") + ".do").toPath(), CityApi.cityConfig(b, c.get("id"), null).encode());
        System.exit(0);
    }
}
