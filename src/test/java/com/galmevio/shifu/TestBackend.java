package com.galmevio.shifu;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

/**
 * Starts the stand-in backend (stubs/backend) once per test JVM on a free port and points the app
 * at it through the "shifu.backend" setting; reads and writes its tree for the tests.
 */
public final class TestBackend {
    private static String url;

    public static synchronized String start() {
        // The synchronized method and this check make start idempotent: once url is set, every
        // caller gets the same backend.
        if (url != null) return url;
        try {
            File out = new File("target/backend");
            out.mkdirs();
            List<String> args = new ArrayList<>(List.of("-d", out.getPath()));
            // Only the .java files of stubs/backend are compiled into target/backend, and the
            // class Backend that is launched below must be among them.
            for (File f : new File("stubs/backend").listFiles()) if (f.getName().endsWith(".java")) args.add(f.getPath());
            if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0)
                throw new IllegalStateException("The stand-in backend does not compile");
            String java = System.getProperty("java.home") + "/bin/java";
            Process process = new ProcessBuilder(java, "-cp", out.getPath(), "Backend", "stubs/backend/seed.json", "0")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
            url = line.substring(line.indexOf("http"));
            System.setProperty("shifu.backend", url);
            return url;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the backend if needed and puts its tree back to the seed. */
    public static void reset() {
        start();
        try {
            put("", new String(Files.readAllBytes(new File("stubs/backend/seed.json").toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSON at a path of the tree ("null" when absent). */
    public static String get(String path) {
        return request("GET", path, null);
    }

    public static void put(String path, String json) {
        request("PUT", path, json);
    }

    private static String request(String method, String path, String json) {
        try {
            // start() both makes sure the backend is running and supplies the base URL, so the
            // path "products/b1" becomes base + "db/products/b1.json".
            HttpURLConnection connection = (HttpURLConnection) new URL(start() + "db/" + path + ".json").openConnection();
            connection.setRequestMethod(method);
            if (json != null) {
                connection.setDoOutput(true);
                try (OutputStream body = connection.getOutputStream()) {
                    body.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
