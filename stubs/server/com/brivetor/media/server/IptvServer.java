// Stand-in for the IPTV backend the app talks to: serves the data in stubs/server/data/
// (run from the project root). "{{base}}" in every answer becomes http://<Host header>/.
package com.brivetor.media.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IptvServer {

    private static final File DATA = new File("stubs/server/data");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    answer(ex);
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("IPTV backend stand-in: http://127.0.0.1:" + port + "/");
    }

    private static void answer(HttpExchange ex) throws IOException {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.equals("/api/login")) {
            json(ex, base, login(q.get("account"), q.get("password")));
        } else if (path.equals("/api/config")) {
            data(ex, base, "config.json");
        } else if (path.equals("/api/menu")) {
            json(ex, base, text(new File(DATA, "menu.json")));
        } else if (path.equals("/api/channels")) {
            data(ex, base, "channels.json");
        } else if (path.equals("/api/movies")) {
            data(ex, base, "movies_" + q.get("category") + ".json");
        } else if (path.equals("/api/epg")) {
            json(ex, base, result(0, "ok", epg(q.get("epg"))));
        } else if (path.equals("/api/script")) {
            File f = new File(DATA, "scripts/" + q.get("id") + ".js");
            if (!f.isFile()) {
                notFound(ex);
                return;
            }
            String js = text(f).replace("{{base}}", base);
            send(ex, 200, "text/plain", Base64.getEncoder().encodeToString(js.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/stream")) {
            json(ex, base, "{\"url\":\"{{base}}media/" + q.get("id") + ".m3u8\"}");
        } else if (path.equals("/api/heartbeat")) {
            System.out.println("heartbeat " + ex.getRequestURI().getRawQuery());
            send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            File f = new File(DATA, path.substring(1));
            if (!f.isFile()) {
                notFound(ex);
                return;
            }
            String name = f.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1);
            String type = "application/octet-stream";
            if (ext.equals("m3u8")) {
                type = "application/vnd.apple.mpegurl";
            } else if (ext.equals("png")) {
                type = "image/png";
            } else if (ext.equals("apk")) {
                type = "application/vnd.android.package-archive";
            } else if (ext.equals("json")) {
                type = "application/json";
            }
            if (ext.equals("m3u8") || ext.equals("json") || ext.equals("txt") || ext.equals("js")) {
                send(ex, 200, type, text(f).replace("{{base}}", base).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, type, Files.readAllBytes(f.toPath()));
            }
        }
    }

    private static String login(String account, String password) throws IOException {
        for (String line : text(new File(DATA, "accounts.txt")).split("\n")) {
            String[] p = line.trim().split("\\s+");
            if (p.length < 3 || !p[0].equals(account)) {
                continue;
            }
            if (!p[1].equals(password)) {
                break;
            }
            if (LocalDate.parse(p[2]).isBefore(LocalDate.now())) {
                return result(2, "账号已过期", "null");
            }
            return result(0, "ok", "{\"expires\":\"" + p[2] + "\",\"mini_video\":\"" + (p.length > 3 ? p[3] : "") + "\"}");
        }
        return result(1, "账号或密码错误", "null");
    }

    // 24 one-hour programmes from today's 00:00, titles from epg.txt in a loop.
    private static String epg(String id) throws IOException {
        String name = id;
        // channels.json lists "name" before "epg" in each channel
        Matcher m = Pattern.compile("\"(name|epg)\"\\s*:\\s*\"([^\"]*)\"").matcher(text(new File(DATA, "channels.json")));
        String last = null;
        while (m.find()) {
            if (m.group(1).equals("name")) {
                last = m.group(2);
            } else if (m.group(2).equals(id)) {
                name = last;
                break;
            }
        }
        List<String> titles = new ArrayList<>();
        for (String t : text(new File(DATA, "epg.txt")).split("\n")) {
            if (!t.trim().isEmpty()) {
                titles.add(t.trim());
            }
        }
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < 24; i++) {
            long start = cal.getTimeInMillis() + i * 3600000L;
            long end = start + 3600000L;
            if (i > 0) {
                sb.append(',');
            }
            sb.append("{\"starttime\":").append(start).append(",\"endtime\":").append(end)
                    .append(",\"title\":\"").append(titles.get(i % titles.size()))
                    .append("\",\"name\":\"").append(name).append("\",\"epg\":\"").append(id).append('"');
            if (end <= now) {
                sb.append(",\"liveType\":257,\"url\":\"{{base}}media/review.m3u8?epg=").append(id)
                        .append("&start=").append(start).append('"');
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    // the file wrapped as data of an HttpResult
    private static void data(HttpExchange ex, String base, String file) throws IOException {
        File f = new File(DATA, file);
        if (!f.isFile()) {
            notFound(ex);
            return;
        }
        json(ex, base, result(0, "ok", text(f)));
    }

    private static String result(int code, String msg, String data) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"time\":" + System.currentTimeMillis() + ",\"data\":" + data + "}";
    }

    private static void json(HttpExchange ex, String base, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.replace("{{base}}", base).getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String text(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    map.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }
}
