// Mail portal stand-in: a small working replacement of the mail portal's REST API, so that the app
// can run and be tested on this machine. It keeps customers, clients, mails and replies in memory,
// loaded from a JSON data file and changed by what the app sends, and serves the uploads folders
// (files the app uploaded, else the placeholder files in the "uploads" folder beside the data file).
// Start: java -cp <class path> mailportal.MailPortal PORT DATA_FILE UPLOADS_DIR
package mailportal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailPortal {
    private final HttpServer server;
    private final JsonArray customers, clients, mails, replies;
    private final File uploads, placeholders;

    public MailPortal(int port, File dataFile, File uploads) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        customers = data.getAsJsonArray("customers");
        clients = data.getAsJsonArray("clients");
        mails = data.getAsJsonArray("mails");
        replies = data.getAsJsonArray("replies");
        this.uploads = uploads;
        placeholders = new File(dataFile.getAbsoluteFile().getParentFile(), "uploads");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new MailPortal(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("Mail portal stand-in on http://127.0.0.1:" + args[0] + "/");
    }

    /** One field of a form, or one part of a multipart body. */
    private static class Part {
        String filename;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] segments = path.split("/");
            if (exchange.getRequestMethod().equals("GET") && path.startsWith("/uploads/")) {
                serveFile(exchange, path.substring("/uploads/".length()));
                return;
            }
            if (segments.length < 3 || !segments[1].equals("api")) {
                sendText(exchange, 404, "Not found");
                return;
            }
            String id = segments.length > 3 ? segments[3] : "";
            switch (exchange.getRequestMethod() + " " + segments[2]) {
                case "POST create-customer": createCustomer(exchange, readForm(exchange)); break;
                case "POST customer-login": login(exchange, readForm(exchange)); break;
                case "GET get-customer-mail": customerMail(exchange, id); break;
                case "GET specific-customer": specificCustomer(exchange, id); break;
                case "PUT customer-pass-change": changePassword(exchange, id); break;
                case "POST update-customer": updateCustomer(exchange, id, readForm(exchange)); break;
                case "GET get-specific-customer-mail": specificMail(exchange, id); break;
                case "POST reply-mail-to-client": reply(exchange, readForm(exchange)); break;
                default: sendText(exchange, 404, "Not found");
            }
        } catch (NotFound e) {
            sendJson(exchange, 404, message(e.getMessage()));
        } catch (RuntimeException e) {
            sendText(exchange, 500, "Server error: " + e);
        }
    }

    private void createCustomer(HttpExchange exchange, Map<String, Part> form) throws IOException {
        String email = text(form, "email");
        if (find(customers, "email", email) != null) {
            // not JSON: the app reads this answer as a malformed response
            sendText(exchange, 200, "This Email already exists");
            return;
        }
        JsonObject customer = new JsonObject();
        customer.addProperty("id", nextId(customers));
        customer.addProperty("first_name", text(form, "first_name"));
        customer.addProperty("last_name", text(form, "last_name"));
        customer.addProperty("email", email);
        customer.addProperty("password", text(form, "password"));
        customer.addProperty("status", "Pending");
        customers.add(customer);
        JsonObject info = new JsonObject();
        info.add("id", customer.get("id"));
        info.addProperty("email", email);
        JsonObject answer = status("success");
        answer.add("customer_info", info);
        sendJson(exchange, 200, answer);
    }

    private void login(HttpExchange exchange, Map<String, Part> form) throws IOException {
        JsonObject customer = find(customers, "email", text(form, "email"));
        if (customer == null || !customer.get("password").getAsString().equals(text(form, "password"))) {
            sendJson(exchange, 400, message("Wrong email or password"));
            return;
        }
        JsonObject answer = status("login success");
        answer.add("customer_id", customer.get("id"));
        answer.add("email", customer.get("email"));
        sendJson(exchange, 200, answer);
    }

    private void customerMail(HttpExchange exchange, String customerId) throws IOException {
        JsonObject customer = require(customers, "customer", customerId);
        JsonArray allMail = new JsonArray();
        for (JsonElement element : mails) {
            JsonObject mail = element.getAsJsonObject();
            if (!mail.get("receiver").getAsString().equalsIgnoreCase(customer.get("email").getAsString())) {
                continue;
            }
            JsonObject client = find(clients, "id", mail.get("client_id").getAsString());
            JsonObject row = new JsonObject();
            row.add("id", mail.get("id"));
            row.add("name", client.get("name"));
            row.add("profile_picture", client.get("profile_picture"));
            row.add("mail_body", mail.get("mail_body"));
            row.add("created_at", mail.get("created_at"));
            allMail.add(row);
        }
        JsonObject info = new JsonObject();
        info.add("status", customer.get("status"));
        JsonObject answer = new JsonObject();
        answer.add("customer_info", info);
        answer.add("all_mail", allMail);
        sendJson(exchange, 200, answer);
    }

    private void specificCustomer(HttpExchange exchange, String customerId) throws IOException {
        JsonObject customer = require(customers, "customer", customerId);
        sendJson(exchange, 200, profile(customer, true));
    }

    private void changePassword(HttpExchange exchange, String customerId) throws IOException {
        JsonObject customer = require(customers, "customer", customerId);
        JsonObject body;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            body = new JsonParser().parse(reader).getAsJsonObject();
        }
        if (!customer.get("password").getAsString().equals(body.get("password").getAsString())) {
            sendJson(exchange, 400, message("Old password doesn't match"));
        } else {
            customer.add("password", body.get("new_password"));
            sendJson(exchange, 200, message("Password Changed"));
        }
    }

    private void updateCustomer(HttpExchange exchange, String customerId, Map<String, Part> form) throws IOException {
        JsonObject customer = require(customers, "customer", customerId);
        for (String field : new String[]{"first_name", "last_name", "email"}) {
            if (form.containsKey(field)) {
                customer.addProperty(field, text(form, field));
            }
        }
        if (form.containsKey("profile_picture")) {
            customer.addProperty("profile_picture", save("customer_pro_pic", form.get("profile_picture")));
        }
        if (form.containsKey("nid")) {
            customer.addProperty("nid", save("customer_nid", form.get("nid")));
        }
        JsonObject answer = status("success");
        answer.addProperty("message", "Profile info updated");
        sendJson(exchange, 200, answer);
    }

    private void specificMail(HttpExchange exchange, String mailId) throws IOException {
        JsonObject mail = require(mails, "mail", mailId);
        JsonArray thread = new JsonArray();
        for (JsonElement reply : replies) {
            if (reply.getAsJsonObject().get("direct_mail_id").getAsString().equals(mailId)) {
                thread.add(reply);
            }
        }
        JsonObject client = find(clients, "id", mail.get("client_id").getAsString());
        JsonObject clientInfo = new JsonObject();
        clientInfo.add("name", client.get("name"));
        clientInfo.add("profile_picture", client.get("profile_picture"));
        JsonObject answer = new JsonObject();
        answer.add("mail_details", mail);
        answer.add("all_reply_mail", thread);
        answer.add("customer_info", profile(find(customers, "email", mail.get("receiver").getAsString()), false));
        answer.add("client_info", clientInfo);
        sendJson(exchange, 200, answer);
    }

    private void reply(HttpExchange exchange, Map<String, Part> form) throws IOException {
        String mailId = text(form, "direct_mail_id");
        if (find(mails, "id", mailId) == null) {
            JsonObject answer = status("Reply Failed");
            answer.addProperty("session", "No mail with id " + mailId + " to reply to");
            sendJson(exchange, 200, answer);
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject reply = new JsonObject();
        reply.addProperty("id", nextId(replies));
        reply.addProperty("direct_mail_id", mailId);
        // "Client" is the app's word for the customer's own replies to a client
        reply.addProperty("type", "Client");
        reply.addProperty("mail_body", text(form, "mail_body"));
        reply.addProperty("mail_file", form.containsKey("mail_file") ? save("mail_file/reply_mail", form.get("mail_file")) : null);
        reply.addProperty("updated_at", format.format(new Date()));
        replies.add(reply);
        JsonObject answer = status("Reply Sent");
        answer.addProperty("session", "Your reply has been sent");
        sendJson(exchange, 200, answer);
    }

    private JsonObject profile(JsonObject customer, boolean withEmail) {
        JsonObject profile = new JsonObject();
        profile.add("first_name", customer.get("first_name"));
        profile.add("last_name", customer.get("last_name"));
        profile.add("profile_picture", customer.get("profile_picture"));
        if (withEmail) {
            profile.add("email", customer.get("email"));
        }
        return profile;
    }

    private String save(String folder, Part part) throws IOException {
        String name = new File(part.filename).getName();
        File dir = new File(uploads, folder);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), part.bytes);
        return name;
    }

    private void serveFile(HttpExchange exchange, String relative) throws IOException {
        for (File root : new File[]{uploads, placeholders}) {
            File file = new File(root, relative);
            if (file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) && file.isFile()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
                return;
            }
        }
        sendText(exchange, 404, "Not found");
    }

    private static Map<String, Part> readForm(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Part> form = new HashMap<>();
        if (contentType.startsWith("multipart/form-data")) {
            byte[] boundary = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            Pattern name = Pattern.compile(" name=\"([^\"]*)\""), filename = Pattern.compile("filename=\"([^\"]*)\"");
            int at = indexOf(body, boundary, 0);
            int next;
            while (at >= 0 && (next = indexOf(body, boundary, at + boundary.length)) >= 0) {
                int headersEnd = indexOf(body, blankLine, at);
                String headers = new String(body, at, headersEnd - at, StandardCharsets.UTF_8);
                Matcher nameMatch = name.matcher(headers), filenameMatch = filename.matcher(headers);
                if (nameMatch.find()) {
                    Part part = new Part();
                    part.filename = filenameMatch.find() ? filenameMatch.group(1) : null;
                    part.bytes = Arrays.copyOfRange(body, headersEnd + blankLine.length, next - 2);
                    form.put(nameMatch.group(1), part);
                }
                at = next;
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    Part part = new Part();
                    part.bytes = URLDecoder.decode(pair.substring(equals + 1), "UTF-8").getBytes(StandardCharsets.UTF_8);
                    form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), part);
                }
            }
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static String text(Map<String, Part> form, String field) {
        Part part = form.get(field);
        return part == null ? "" : part.text();
    }

    /** The record of the array whose field has that value (emails compared ignoring case). */
    private static JsonObject find(JsonArray records, String field, String value) {
        for (JsonElement record : records) {
            JsonElement own = record.getAsJsonObject().get(field);
            if (own != null && !own.isJsonNull() && own.getAsString().equalsIgnoreCase(value)) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    /** Thrown for an id that names no record; answered with 404. */
    private static class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }

    private static JsonObject require(JsonArray records, String what, String id) {
        JsonObject record = find(records, "id", id);
        if (record == null) {
            throw new NotFound("No " + what + " with id " + id);
        }
        return record;
    }

    private static int nextId(JsonArray records) {
        int max = 0;
        for (JsonElement record : records) {
            max = Math.max(max, record.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static JsonObject message(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        return answer;
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
