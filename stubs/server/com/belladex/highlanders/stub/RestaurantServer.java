// Stand-in for the restaurant's web API (port 82) and image server (port 83), which cannot be had here.
// It listens on 127.0.0.1 and points Java's http.proxyHost/http.proxyPort at itself, so the app's requests
// for http://203.0.113.10:82/api/... and :83/... reach it with the full URL. Every answer is computed
// from stubs/server/data.json, and changes are kept while it runs.
package com.belladex.highlanders.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests arrive through handle, which is synchronized so the shared data object and the served
 * log change one request at a time. Port 83 requests get a PNG from stubs/server/images by file
 * name, or an empty 404. All other requests are answered as JSON. For JSON, query and form-body
 * parameters are merged, and the body wins on a repeated key. The last path segment then picks a
 * case in answer, which filters the data tables by a parent key through children and wraps the
 * rows as Success/Message/Data. An unknown segment gives 404, and a JSONException or
 * RuntimeException gives 500. start must run before any request, because it sets the proxy
 * properties for the whole JVM.
 */
public class RestaurantServer {
    private static final Path HOME = Paths.get("stubs", "server");

    public final JSONObject data;
    public final List<String> served = new ArrayList<>();
    private HttpServer server;

    public RestaurantServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(HOME.resolve("data.json")), StandardCharsets.UTF_8));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        served.add(exchange.getRequestMethod() + " " + uri);
        byte[] body;
        int status = 200;
        if (uri.getPort() == 83) {
            Path image = HOME.resolve("images").resolve(Paths.get(uri.getPath()).getFileName().toString());
            body = Files.exists(image) ? Files.readAllBytes(image) : new byte[0];
            status = body.length > 0 ? 200 : 404;
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            Map<String, String> params = parse(uri.getRawQuery());
            params.putAll(parse(read(exchange.getRequestBody())));
            String endpoint = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
            try {
                JSONObject answer = answer(endpoint, params);
                if (answer == null) status = 404;
                body = (answer == null ? "{\"Message\":\"No such endpoint\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
            } catch (JSONException | RuntimeException e) {
                status = 500;
                body = ("{\"Message\":" + JSONObject.quote("" + e) + "}").getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String endpoint, Map<String, String> params) throws JSONException {
        switch (endpoint) {
            case "GetRestaurantSettingsForMobile":
                return list(children("restaurants", "RestaurantId", params.get("restaurantId")), "No such restaurant");
            case "GetAllCountries":
                return list(children("countries", "RestaurantId", params.get("restaurantId")), "No countries");
            case "GetAllStates":
                return list(children("states", "CountryId", params.get("countryId")), "No states");
            case "GetAllCities":
                return list(children("cities", "StateId", params.get("stateId")), "No cities");
            case "GetAllAreas":
                return list(children("areas", "CityId", params.get("cityId")), "No areas");
            case "GetFrontUserAddress":
                return list(children("addresses", "FrontEndCustomerId", params.get("frontEndCustomerId")), "No such address");
            case "GetAllFrontUserAddresses":
                JSONArray addresses = children("addresses", "FrontUserId", params.get("frontUserId"));
                for (int i = 0; i < addresses.length(); i++) {
                    JSONObject address = new JSONObject(addresses.getJSONObject(i).toString());
                    address.put("Country", name("countries", address.get("CountryId")));
                    address.put("State", name("states", address.get("StateId")));
                    address.put("City", name("cities", address.get("CityId")));
                    address.put("Area", name("areas", address.get("AreaId")));
                    addresses.put(i, address);
                }
                return list(addresses, "No addresses");
            case "ManageFrontUserProfile":
                JSONObject stored = first(children("addresses", "FrontEndCustomerId", params.get("FrontEndCustomerId")));
                if (stored == null) return result(false, "No such address");
                for (String key : new String[]{"Address1", "Address2", "Phone"})
                    stored.put(key, params.get(key));
                for (String key : new String[]{"CountryId", "StateId", "CityId", "AreaId"})
                    stored.put(key, Long.parseLong(params.get(key)));
                return result(true, "Address saved");
            case "DeleteFrontUserAddress":
                JSONArray all = data.getJSONArray("addresses");
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).get("FrontEndCustomerId").toString().equals(params.get("frontEndCustomerId"))) {
                        all.remove(i);
                        return result(true, "Address deleted");
                    }
                }
                return result(false, "No such address");
            case "VerifyOTP":
                JSONObject user = first(children("users", "FrontUserId", params.get("FrontUserId")));
                if (user == null) return result(false, "No such user");
                boolean verified = user.getString("OTP").equals(params.get("OTP"));
                return result(verified, verified ? "OTP verified" : "Invalid OTP, please try again");
            case "ResendOTP":
                JSONObject receiver = first(children("users", "FrontUserId", params.get("frontUserId")));
                if (receiver == null) return result(false, "No such user");
                String code;
                do code = String.format("%04d", new SecureRandom().nextInt(10000));
                while (code.equals(receiver.getString("OTP")));
                receiver.put("OTP", code);
                System.out.println("[stand-in SMS to user " + params.get("frontUserId") + "] Your Highlanders code is " + code);
                return result(true, "A new OTP has been sent");
            default:
                return null;
        }
    }

    /* the items of a table whose parent key equals the given value */
    private JSONArray children(String table, String key, String value) throws JSONException {
        JSONArray rows = data.getJSONArray(table), found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).get(key).toString().equals(value))
                found.put(rows.getJSONObject(i));
        }
        return found;
    }

    private static JSONObject first(JSONArray rows) throws JSONException {
        return rows.length() == 0 ? null : rows.getJSONObject(0);
    }

    private Object name(String table, Object id) throws JSONException {
        JSONObject row = first(children(table, "Id", id.toString()));
        return row == null ? JSONObject.NULL : row.getString("Name");
    }

    private static JSONObject list(JSONArray rows, String emptyMessage) throws JSONException {
        return rows.length() == 0 ? result(false, emptyMessage) : result(true, "").put("Data", rows);
    }

    private static JSONObject result(boolean success, String message) throws JSONException {
        return new JSONObject().put("Success", success).put("Message", message);
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString("UTF-8");
    }
}
