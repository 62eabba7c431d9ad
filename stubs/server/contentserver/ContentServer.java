// Stand-in for the app's content server, which can't be had: serves config.json of a content folder,
// answers the signed, encrypted config request, and serves the rest of the folder as a
// password-protected package (a zip holding data.zip) made at start with a fresh password.
// Run: ContentServer <version code> <content folder>; it listens on AppConstants.PORT.
package contentserver;

import com.gardetro.singkaraokelovetagalog.util.AppConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ContentServer {
    private final HttpServer server;

    public static void main(String[] args) throws Exception {
        new ContentServer(Integer.parseInt(args[0]), new File(args[1]));
    }

    public ContentServer(final int versionCode, File folder) throws Exception {
        final byte[] config = Files.readAllBytes(new File(folder, "config.json").toPath());
        final String password = UUID.randomUUID().toString();
        final byte[] pack = makePackage(folder, password);
        final String base = "http://localhost:" + AppConstants.PORT;
        server = HttpServer.create(new InetSocketAddress("localhost", AppConstants.PORT), 0);
        server.createContext("/config", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, config);
            }
        });
        server.createContext("/files/package.bin", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, pack);
            }
        });
        server.createContext("/request", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String body = new String(readAll(exchange), "UTF-8");
                    JSONObject request = new JSONObject(new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(body)), "UTF-8"));
                    String signed = request.getString("timestamp") + request.getString("package") + request.getString("config")
                            + request.getString("country") + request.getInt("version") + AppConstants.SECRET;
                    String sign = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(signed.getBytes("UTF-8"))));
                    if (!sign.equals(request.getString("sign"))) {
                        send(exchange, 403, new byte[0]);
                        return;
                    }
                    JSONObject data = new JSONObject().put("version_code", versionCode).put("link_file", base + "/files/package.bin")
                            .put("pw", password).put("country", new JSONObject(new String(config, "UTF-8")).optString("country"))
                            .put("email_report", "report@localhost");
                    String encrypted = Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.toString().getBytes("UTF-8")));
                    send(exchange, 200, new JSONObject().put("data", encrypted).toString().getBytes("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 400, new byte[0]);
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = exchange.getRequestBody().read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(AppConstants.KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(AppConstants.IV.getBytes("UTF-8")));
        return cipher;
    }

    // data.zip holds every file of the folder but config.json; the package holds data.zip, encrypted.
    private static byte[] makePackage(File folder, String password) throws Exception {
        File dir = Files.createTempDirectory("package").toFile();
        File data = new File(dir, "data.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(data));
        addFiles(zip, folder, "");
        zip.close();
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        File pack = new File(dir, "package.bin");
        new ZipFile(pack, password.toCharArray()).addFile(data, parameters);
        return Files.readAllBytes(pack.toPath());
    }

    private static void addFiles(ZipOutputStream zip, File folder, String prefix) throws Exception {
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                addFiles(zip, file, prefix + file.getName() + "/");
            } else if (!(prefix + file.getName()).equals("config.json")) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }
}
