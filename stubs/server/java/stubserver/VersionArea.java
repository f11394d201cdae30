// Stand-in for the app's server: the version area, interf/versioninterf/versioninterf!*, and the
// apk files it names (small placeholder files served at each version's versionurl).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VersionArea implements Area {

    /** 版本表 (seed: data/versions.json), keyed by versionid. */
    public static Table versions(StubServer server) {
        return server.store().table("versions", "versionid");
    }

    @Override
    public void register(final StubServer server) {
        for (JSONObject version : versions(server).all()) {
            String url = version.getString("versionurl");
            if (url != null && !url.isEmpty()) {
                byte[] apk = apk(version);
                server.publish(url, apk, "application/vnd.android.package-archive");
                version.put("versionsize", String.valueOf(apk.length));
            }
        }
        server.action("interf/versioninterf/versioninterf!selectNewVersion.a", req -> selectNewVersion(server));
    }

    /** 最新版本: the version with the highest versioncode; resultCode 1 when there is none. */
    private Object selectNewVersion(StubServer server) {
        JSONObject newest = null;
        for (JSONObject version : versions(server).all()) {
            if (newest == null || Integer.parseInt(version.getString("versioncode"))
                    > Integer.parseInt(newest.getString("versioncode"))) {
                newest = version;
            }
        }
        return newest == null ? Result.code(Session.FAILED) : Result.ok(newest);
    }

    /** A small zip standing in for the version's apk. */
    private static byte[] apk(JSONObject version) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Stand-in apk of version " + version.getString("versionname")
                    + " (" + version.getString("versioncode") + ")\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
