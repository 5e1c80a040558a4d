/*
 * Stand-in for the game's server: the g*.<SLD>.<TLD> hosts the SDK calls (passport, store, events api, collect
 * data, fbapps, abres, support). One HTTPS server on 127.0.0.1 answers them all; the hosts file maps every name to
 * it. It keeps accounts, bindings, roles, tokens and orders in memory and answers each request from what it was
 * sent, in the {"result":..,"msg":..,"data":{..}} shape the SDK parses (result 1 = success). Tests and the example
 * start it; its TLS key store comes from the system property "stub.keystore" (password "changeit").
 */
package com.lanrato.riversdk.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The game's server on loopback. Paths carry no leading slash, as in GlobalUrlConstants.
 */
public class StubGameServer {

    public static final String KEYSTORE_PROPERTY = "stub.keystore";
    public static final String KEYSTORE_PASSWORD = "changeit";

    // passport host
    public static final String DIRECT_LOGIN_PATH = "direct_login";
    public static final String LOGIN_PATH = "login/sdk_login";
    public static final String REGISTER_PATH = "register/sdk_register";
    public static final String MIGRATE_CODE_PATH = "migrate_code";
    public static final String INSTALL_INFO_PATH = "install_info";
    public static final String STARTUP_LOGIN_CV_PATH = "startup_login_cv";
    public static final String ADD_SERVER_PATH = "add_server";
    public static final String COLLECT_TOKEN_PATH = "game_message/collect_token";
    public static final String OPEN_TIMES_PATH = "game_message/open_times";
    /** Platform paths are "<platform>/sdk_login", "<platform>/sdk_bind", "<platform>/sdk_unbind". */
    public static final String[] PLATFORMS = {"facebook", "google", "twitter", "line", "naver"};
    // store host
    public static final String GOOGLE_PLAY_SUBMIT_PATH = "google_play/submit";
    public static final String GOOGLE_PLAY_CALLBACK_PATH = "google_play/callback";
    public static final String ONE_STORE_SUBMIT_PATH = "one_store/submit";
    public static final String ONE_STORE_CALLBACK_PATH = "one_store/callback_v5";
    // events api host; the code names webview_op/pull only, the other paths are this stand-in's choice
    public static final String WEBVIEW_PULL_PATH = "webview_op/pull";
    public static final String FUNCTION_LIST_PATH = "float_menu/function_list";
    public static final String FUNCTION_CLICK_PATH = "float_menu/click";
    public static final String FUNCTION_UNREAD_PATH = "float_menu/unread";
    public static final String EVENT_TRACK_PATH = "event/track";
    public static final String REVIEW_CONFIG_PATH = "sdk_review/config";
    // fbapps host (this stand-in's choice of path)
    public static final String SHARE_AWARD_PATH = "share/award";
    // collect-data host: the SDK's log upload, in chunks
    public static final String LOG_CHUNK_PATH = "log/upload_chunk";
    public static final String LOG_FINISH_PATH = "log/upload_finish";

    /** Platform path prefix to its two-letter flag suffix in IS_BIND_* / *_NAME. */
    private static final String[][] BIND_KEYS = {
            {"google", "GP"}, {"facebook", "FB"}, {"twitter", "TW"}, {"line", "LINE"}, {"naver", "NAVER"}};

    private HttpsServer server;
    private ExecutorService executor;

    private final List<Request> requests = new ArrayList<Request>();
    /** Log file name to the bytes of its chunks received so far (chunk 0 starts a new upload). */
    private final Map<String, Integer> logBytes = new HashMap<String, Integer>();
    /**
     * Every account, binding, order and token lives only in these maps, so a new StubGameServer,
     * as each test starts one, knows none of an earlier one's accounts, unlike the game's server.
     */
    private final Map<String, Account> accountsByUid = new LinkedHashMap<String, Account>();
    private final Map<String, Account> accountsByName = new HashMap<String, Account>();
    private final Map<String, Account> accountsByLoginId = new HashMap<String, Account>();
    /** "platform:platformUser" to the account it is bound to. */
    private final Map<String, Account> bindings = new HashMap<String, Account>();
    private final Map<String, String[]> migrateCodes = new HashMap<String, String[]>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, String> pushTokens = new HashMap<String, String>();
    private final Map<String, Integer> openTimes = new HashMap<String, Integer>();
    private final Map<String, Integer> clicks = new HashMap<String, Integer>();
    private final Set<String> installs = new HashSet<String>();
    private final Set<String> readMenus = new HashSet<String>();
    private final Set<String> awards = new HashSet<String>();
    private final Map<String, String[]> failures = new HashMap<String, String[]>();
    private final List<MenuFunction> menuFunctions = new ArrayList<MenuFunction>();
    /** Path to the body of a web page or resource served as it is (the preload manifest's files). */
    private final Map<String, String> pages = new HashMap<String, String>();
    private int nextUid = 100001;
    private int nextOrder = 1;
    private int nextSession = 1;
    private int events;

    private String sdkState = "1";
    private String sdkUrl = "";
    private String sdkBgUrl = "";
    private String sdkIcon = "";
    private String preloadManifest = "{\"htmls\":[],\"preload\":0,\"lists\":[]}";
    private String updateConfig = "{\"NEED_UPDATE\":\"0\",\"UPDATE_URL\":\"\",\"VERSION_NAME\":\"\",\"UPDATE_MSG\":\"\"}";
    private String reviewConfig = "{\"REVIEW_STATE\":\"0\",\"REVIEW_EVENTS\":[],\"REVIEW_URL\":\"\"}";

    public StubGameServer() {
        menuFunctions.add(new MenuFunction("1", "user_center", "User center", "webview",
                "/platform/passport.html#/home", "", true));
    }

    /** Creates a server and starts it on a free loopback port. */
    public static StubGameServer start() throws Exception {
        return start(0);
    }

    /** Creates a server and starts it on the given loopback port (0 = a free one). */
    public static StubGameServer start(int port) throws Exception {
        StubGameServer stub = new StubGameServer();
        stub.startServer(port);
        return stub;
    }

    public synchronized void startServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty(KEYSTORE_PROPERTY));
        try {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // ---- inspection and setup for tests ----

    /** Every request received so far, oldest first. */
    public synchronized List<Request> getRequests() {
        return new ArrayList<Request>(requests);
    }

    /** The requests received on one path (no leading slash). */
    public synchronized List<Request> getRequests(String path) {
        List<Request> list = new ArrayList<Request>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    /** The latest request on a path, or null. */
    public synchronized Request lastRequest(String path) {
        List<Request> list = getRequests(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Creates a password account as register would; returns its uid. */
    public synchronized String addAccount(String loginName, String password) {
        Account account = newAccount(loginName);
        account.password = password;
        accountsByName.put(loginName, account);
        return account.uid;
    }

    /** A migrate code for an account, to be used with its password on migrate_code. */
    public synchronized String createMigrateCode(String uid, String password) {
        String code = "MC" + uid + Integer.toHexString(migrateCodes.size() + 1).toUpperCase();
        migrateCodes.put(code, new String[]{uid, password});
        return code;
    }

    /** The uid of the account with this login name, or null. */
    public synchronized String getUidByName(String loginName) {
        Account account = accountsByName.get(loginName);
        return account == null ? null : account.uid;
    }

    /** The current login token of an account, or null. */
    public synchronized String getLoginToken(String uid) {
        Account account = accountsByUid.get(uid);
        return account == null ? null : account.loginToken;
    }

    /** Platform ("facebook", "google", ...) to platform user of an account's bindings. */
    public synchronized Map<String, String> getBindings(String uid) {
        Account account = accountsByUid.get(uid);
        return account == null ? new HashMap<String, String>() : new HashMap<String, String>(account.platforms);
    }

    /** The roles reported for an account, each as its add_server parameters. */
    public synchronized List<Map<String, String>> getRoles(String uid) {
        Account account = accountsByUid.get(uid);
        return account == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(account.roles);
    }

    /** The push token stored by collect_token for a uid, or null. */
    public synchronized String getPushToken(String uid) {
        return pushTokens.get(uid);
    }

    /** How often open_times reported a push id. */
    public synchronized int getOpenTimes(String pushId) {
        Integer count = openTimes.get(pushId);
        return count == null ? 0 : count;
    }

    /** "submitted", "paid", or null for an unknown order id. */
    public synchronized String getOrderState(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? null : order.state;
    }

    /** Makes later logins of an account answer NEED_COMPLETE "1" (or "0"). */
    public synchronized void setNeedComplete(String uid, boolean needComplete) {
        accountsByUid.get(uid).needComplete = needComplete;
    }

    /** The next request on a path fails once with result 0, this msg and data ERROR_CODE. */
    public synchronized void failNext(String path, String errorCode, String msg) {
        failures.put(path, new String[]{errorCode, msg});
    }

    /** The float view's fields in the function list reply; sdk_state "0" hides the ball. */
    public synchronized void setFloatView(String sdkState, String sdkUrl, String sdkBgUrl, String sdkIcon) {
        this.sdkState = sdkState;
        this.sdkUrl = sdkUrl;
        this.sdkBgUrl = sdkBgUrl;
        this.sdkIcon = sdkIcon;
    }

    /** Empties the float menu (it starts with one "user_center" entry, config id "1"). */
    public synchronized void clearMenuFunctions() {
        menuFunctions.clear();
    }

    /** Adds a float menu entry; a forward link starting with "/" gets the passport host. */
    public synchronized MenuFunction addMenuFunction(String configId, String type, String name, String open,
                                                     String forwardLink, String icon, boolean redPoint) {
        MenuFunction function = new MenuFunction(configId, type, name, open, forwardLink, icon, redPoint);
        menuFunctions.add(function);
        return function;
    }

    /** The data object of webview_op/pull (JSON with htmls, preload, lists). */
    public synchronized void setPreloadManifest(String dataJson) {
        preloadManifest = dataJson;
    }

    /** Serves the body at the path (no leading slash) as a web page or resource of its type. */
    public synchronized void setPage(String path, String body) {
        pages.put(path, body);
    }

    /** The data object of startup_login_cv. */
    public synchronized void setUpdateConfig(String dataJson) {
        updateConfig = dataJson;
    }

    /** The data object of the review config path. */
    public synchronized void setReviewConfig(String dataJson) {
        reviewConfig = dataJson;
    }

    // ---- request handling ----

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        String type = "application/json; charset=utf-8";
        try {
            Request request = readRequest(exchange);
            Reply reply;
            synchronized (this) {
                requests.add(request);
                body = pages.get(request.path);
                reply = body == null ? answer(request) : null;
            }
            if (body != null) {
                type = URLConnection.guessContentTypeFromName(request.path);
            } else if (reply == null) {
                status = 404;
                reply = Reply.fail("unknown path: " + request.path);
            }
            body = body != null ? body : reply.toJson();
        } catch (Exception e) {
            status = 500;
            body = Reply.fail(String.valueOf(e)).toJson();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Request readRequest(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host;
        request.hostWithPort = host;
        request.host = host.indexOf(':') >= 0 ? host.substring(0, host.indexOf(':')) : host;
        String path = exchange.getRequestURI().getPath();
        request.path = path.startsWith("/") ? path.substring(1) : path;
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        parseForm(new String(buffer.toByteArray(), StandardCharsets.UTF_8), request.params);
        return request;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Holds the lock; null for a path it does not serve. */
    private Reply answer(Request request) {
        // Answers by path alone: the Host header is recorded but never checked, so a path reaches
        // its handler whichever host was called, though the game's hosts each serve their own
        // paths.
        String path = request.path;
        String[] failure = failures.remove(path);
        if (failure != null) {
            return Reply.fail(failure[1]).put("ERROR_CODE", failure[0]);
        }
        if (DIRECT_LOGIN_PATH.equals(path)) {
            return directLogin(request);
        } else if (LOGIN_PATH.equals(path)) {
            return passwordLogin(request);
        } else if (REGISTER_PATH.equals(path)) {
            return register(request);
        } else if (MIGRATE_CODE_PATH.equals(path)) {
            return migrateCodeLogin(request);
        } else if (INSTALL_INFO_PATH.equals(path)) {
            boolean first = installs.add(request.param("gameId") + ":" + request.param("deviceId"));
            return Reply.ok("").put("FIRST_INSTALL", first ? "1" : "0");
        } else if (STARTUP_LOGIN_CV_PATH.equals(path)) {
            return Reply.ok("").data(new Raw(updateConfig));
        } else if (ADD_SERVER_PATH.equals(path)) {
            return addServer(request);
        } else if (COLLECT_TOKEN_PATH.equals(path)) {
            pushTokens.put(request.param("uid"), request.param("token"));
            return Reply.ok("").put("UID", request.param("uid"));
        } else if (OPEN_TIMES_PATH.equals(path)) {
            int count = getOpenTimes(request.param("pushId")) + 1;
            openTimes.put(request.param("pushId"), count);
            return Reply.ok("").put("PUSH_ID", request.param("pushId")).put("OPEN_TIMES", count);
        } else if (GOOGLE_PLAY_SUBMIT_PATH.equals(path) || ONE_STORE_SUBMIT_PATH.equals(path)) {
            return submitOrder(request, GOOGLE_PLAY_SUBMIT_PATH.equals(path) ? "GP" : "OS");
        } else if (GOOGLE_PLAY_CALLBACK_PATH.equals(path) || ONE_STORE_CALLBACK_PATH.equals(path)) {
            return confirmOrder(request);
        } else if (WEBVIEW_PULL_PATH.equals(path)) {
            return Reply.ok("").data(new Raw(preloadManifest));
        } else if (FUNCTION_LIST_PATH.equals(path)) {
            return functionList(request);
        } else if (FUNCTION_CLICK_PATH.equals(path)) {
            String type = request.param("functionType");
            int count = clicks.containsKey(type) ? clicks.get(type) + 1 : 1;
            clicks.put(type, count);
            return Reply.ok("").put("FUNCTION_TYPE", type).put("CLICKS", count);
        } else if (FUNCTION_UNREAD_PATH.equals(path)) {
            readMenus.add(request.param("uid") + ":" + request.param("configId"));
            return Reply.ok("").put("FUNCTION_CONFIG_ID", request.param("configId")).put("HAS_RED_POINT", "0");
        } else if (EVENT_TRACK_PATH.equals(path)) {
            events++;
            return Reply.ok("").put("RECEIVED", events);
        } else if (REVIEW_CONFIG_PATH.equals(path)) {
            return Reply.ok("").data(new Raw(reviewConfig));
        } else if (SHARE_AWARD_PATH.equals(path)) {
            return shareAward(request);
        } else if (LOG_CHUNK_PATH.equals(path)) {
            // The chunk is decoded only to count its bytes per file name and no file is kept, so
            // upload_finish can report RECEIVED_BYTES but nothing of the log's content, where the
            // collect-data host keeps the uploaded log.
            byte[] chunk = Base64.getDecoder().decode(request.param("chunk"));
            Integer received = "0".equals(request.param("chunk_index")) ? null : logBytes.get(request.param("file_name"));
            logBytes.put(request.param("file_name"), (received == null ? 0 : received) + chunk.length);
            return Reply.ok("").put("CHUNK_INDEX", request.param("chunk_index"));
        } else if (LOG_FINISH_PATH.equals(path)) {
            Integer received = logBytes.get(request.param("file_name"));
            return Reply.ok("").put("RECEIVED_BYTES", received == null ? 0 : received);
        }
        for (String platform : PLATFORMS) {
            if ((platform + "/sdk_login").equals(path)) {
                return platformLogin(request, platform);
            } else if ((platform + "/sdk_bind").equals(path)) {
                return bind(request, platform);
            } else if ((platform + "/sdk_unbind").equals(path)) {
                return unbind(request, platform);
            }
        }
        return null;
    }

    private Reply directLogin(Request request) {
        String loginId = request.param("loginId");
        if (loginId.isEmpty()) {
            return Reply.fail("loginId is empty");
        }
        Account account = accountsByLoginId.get(loginId);
        boolean created = account == null;
        if (created) {
            account = newAccount("guest_" + nextUid);
            accountsByLoginId.put(loginId, account);
            account.loginId = loginId;
        }
        return loginReply(account, request, created);
    }

    private Reply passwordLogin(Request request) {
        String password = request.param("loginPwd");
        Account account = accountsByName.get(request.param("loginName"));
        if (account == null || password.isEmpty() || !password.equals(account.password)) {
            return Reply.fail("wrong account or password");
        }
        return loginReply(account, request, false);
    }

    private Reply register(Request request) {
        String name = request.param("loginName");
        String password = request.param("loginPwd");
        if (name.isEmpty() || password.isEmpty()) {
            return Reply.fail("account or password is empty");
        }
        if (accountsByName.containsKey(name)) {
            return Reply.fail("account already exists");
        }
        Account account = accountsByUid.get(addAccount(name, password));
        return loginReply(account, request, true);
    }

    private Reply migrateCodeLogin(Request request) {
        String[] entry = migrateCodes.get(request.param("code"));
        if (entry == null || !entry[1].equals(request.param("pw"))) {
            return Reply.fail("wrong migrate code or password");
        }
        Account account = accountsByUid.get(entry[0]);
        String loginId = request.param("loginId");
        if (!loginId.isEmpty()) {
            // the device now reaches the migrated account
            accountsByLoginId.put(loginId, account);
        }
        return loginReply(account, request, false);
    }

    private Reply platformLogin(Request request, String platform) {
        String user = platformUser(request, platform);
        if (user.isEmpty()) {
            return Reply.fail(platform + " token is empty");
        }
        Account account = bindings.get(platform + ":" + user);
        boolean created = account == null;
        if (created) {
            account = newAccount(platform + "_" + nextUid);
            account.platforms.put(platform, user);
            bindings.put(platform + ":" + user, account);
        }
        return loginReply(account, request, created);
    }

    private Reply bind(Request request, String platform) {
        Account account = session(request);
        if (account == null) {
            return Reply.fail("invalid uid or loginToken");
        }
        String user = platformUser(request, platform);
        if (user.isEmpty()) {
            return Reply.fail(platform + " token is empty");
        }
        Account owner = bindings.get(platform + ":" + user);
        if (owner != null && owner != account) {
            return Reply.fail("this " + platform + " account is bound to another account");
        }
        String bound = account.platforms.get(platform);
        if (bound != null && !bound.equals(user)) {
            return Reply.fail("another " + platform + " account is already bound");
        }
        account.platforms.put(platform, user);
        bindings.put(platform + ":" + user, account);
        return sessionReply(account, "bind success");
    }

    private Reply unbind(Request request, String platform) {
        Account account = session(request);
        if (account == null) {
            return Reply.fail("invalid uid or loginToken");
        }
        String user = account.platforms.remove(platform);
        if (user == null) {
            return Reply.fail(platform + " is not bound");
        }
        bindings.remove(platform + ":" + user);
        return sessionReply(account, "unbind success");
    }

    private Reply addServer(Request request) {
        Account account = accountsByUid.get(request.param("uid"));
        if (account == null) {
            return Reply.fail("unknown uid");
        }
        Map<String, String> role = new LinkedHashMap<String, String>(request.params);
        boolean firstRole = true;
        for (int i = 0; i < account.roles.size(); i++) {
            Map<String, String> old = account.roles.get(i);
            if (old.get("serverCode").equals(request.param("serverCode")) && old.get("roleId").equals(request.param("roleId"))) {
                account.roles.set(i, role);
                firstRole = false;
            }
        }
        role.put("serverCode", request.param("serverCode"));
        role.put("roleId", request.param("roleId"));
        if (firstRole) {
            account.roles.add(role);
        }
        return Reply.ok("").put("UID", account.uid).put("SERVER_CODE", request.param("serverCode"))
                .put("ROLE_ID", request.param("roleId")).put("FIRST_ROLE", firstRole ? "1" : "0")
                .put("ROLE_COUNT", account.roles.size());
    }

    private Reply submitOrder(Request request, String prefix) {
        Order order = new Order();
        order.id = prefix + System.currentTimeMillis() / 1000 + String.format("%04d", nextOrder++);
        order.params = new LinkedHashMap<String, String>(request.params);
        order.state = "submitted";
        orders.put(order.id, order);
        return Reply.ok("").put("ORDER_ID", order.id).put("PRODUCT_ID", request.param("productId"))
                .put("CP_ORDER_ID", request.param("cpOrderId"));
    }

    private Reply confirmOrder(Request request) {
        Order order = orders.get(request.param("orderId"));
        if (order == null) {
            return Reply.fail("unknown order");
        }
        String repeat = "paid".equals(order.state) ? "1" : "0";
        order.state = "paid";
        return Reply.ok("").put("ORDER_ID", order.id).put("PRODUCT_ID", order.param("productId"))
                .put("STATE", order.state).put("REPEAT", repeat);
    }

    private Reply functionList(Request request) {
        String uid = request.param("uid");
        List<Object> list = new ArrayList<Object>();
        for (MenuFunction function : menuFunctions) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            String link = function.forwardLink;
            if (link.startsWith("/")) {
                link = "https://gpassport" + request.hostWithPort.substring(Math.max(0, request.hostWithPort.indexOf('.')))
                        + link;
            }
            boolean unread = function.redPoint && !readMenus.contains(uid + ":" + function.configId);
            item.put("FUNCTION_CONFIG_ID", function.configId);
            item.put("FUNCTION_TYPE", function.type);
            item.put("FUNCTION_NAME", function.name);
            item.put("FUNCTION_LANG_NAME", new LinkedHashMap<String, Object>(function.langNames));
            item.put("FUNCTION_OPEN", function.open);
            item.put("FORWARD_LINK", link);
            item.put("FUNCTION_ICON", function.icon);
            item.put("HAS_RED_POINT", unread ? "1" : "0");
            list.add(item);
        }
        return Reply.ok("").put("sdk_state", sdkState).put("sdk_url", sdkUrl).put("sdk_bg_url", sdkBgUrl)
                .put("sdk_icon", sdkIcon).put("function_lists", list);
    }

    private Reply shareAward(Request request) {
        String who = request.param("uid").isEmpty() ? request.param("roleId") : request.param("uid");
        String shareId = request.param("shareId");
        if (shareId.isEmpty()) {
            return Reply.fail("shareId is empty");
        }
        boolean awarded = awards.add(request.param("serverCode") + ":" + who + ":" + shareId);
        return Reply.ok(awarded ? "award sent" : "award already sent").put("SHARE_ID", shareId)
                .put("AWARDED", awarded ? "1" : "0");
    }

    /** The platform's user from the token the SDK sends; one token always names one user. */
    private static String platformUser(Request request, String platform) {
        if ("facebook".equals(platform)) {
            return request.param("businessToken").isEmpty() ? request.param("accessToken") : request.param("businessToken");
        } else if ("google".equals(platform)) {
            return request.param("idToken").isEmpty() ? request.param("code") : request.param("idToken");
        } else if ("twitter".equals(platform)) {
            return request.param("authToken");
        }
        return request.param("accessToken");
    }

    private Account session(Request request) {
        Account account = accountsByUid.get(request.param("uid"));
        if (account == null || account.loginToken == null || !account.loginToken.equals(request.param("loginToken"))) {
            return null;
        }
        return account;
    }

    private Account newAccount(String loginAccount) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.loginAccount = loginAccount;
        accountsByUid.put(account.uid, account);
        return account;
    }

    /** A new session for the account. */
    private Reply loginReply(Account account, Request request, boolean firstPlay) {
        account.loginToken = UUID.randomUUID().toString().replace("-", "");
        account.gameToken = UUID.randomUUID().toString().replace("-", "");
        account.sessionId = "S" + nextSession++;
        account.gameId = request.param("gameId");
        String timeStamp = request.param("timeStamp");
        account.timeStamp = timeStamp.isEmpty() ? String.valueOf(System.currentTimeMillis() / 1000) : timeStamp;
        return sessionReply(account, "login success").put("FIRST_PLAY", firstPlay ? "1" : "0");
    }

    private Reply sessionReply(Account account, String msg) {
        Reply reply = Reply.ok(msg)
                .put("UID", account.uid)
                .put("LOGIN_ACCOUNT", account.loginAccount)
                .put("LOGIN_TOKEN", account.loginToken)
                .put("GAME_TOKEN", account.gameToken)
                .put("TIMESTAMP", account.timeStamp)
                .put("SID", account.sessionId)
                .put("PID", account.gameId)
                .put("NEED_COMPLETE", account.needComplete ? "1" : "0")
                .put("REMARK", "");
        for (String[] keys : BIND_KEYS) {
            String user = account.platforms.get(keys[0]);
            reply.put("IS_BIND_" + keys[1], user == null ? "0" : "1");
            reply.put(keys[1] + "_NAME", user == null ? "" : user);
        }
        return reply;
    }

    // ---- model ----

    /** One request as received: method, host (no port), path (no leading slash), query and form params. */
    public static class Request {
        String method;
        String host;
        String hostWithPort;
        String path;
        final Map<String, String> params = new LinkedHashMap<String, String>();

        public String getMethod() {
            return method;
        }

        public String getHost() {
            return host;
        }

        /** A parameter's value, "" when it was not sent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        @Override
        public String toString() {
            return method + " " + host + "/" + path + " " + params;
        }
    }

    /** One float menu entry; langNames maps a language tag to the entry's name. */
    public static class MenuFunction {
        public final String configId;
        public final String type;
        public final String name;
        public final String open;
        public final String forwardLink;
        public final String icon;
        public final boolean redPoint;
        public final Map<String, String> langNames = new LinkedHashMap<String, String>();

        MenuFunction(String configId, String type, String name, String open, String forwardLink, String icon,
                     boolean redPoint) {
            this.configId = configId;
            this.type = type;
            this.name = name;
            this.open = open;
            this.forwardLink = forwardLink;
            this.icon = icon;
            this.redPoint = redPoint;
        }
    }

    private static class Account {
        String uid;
        String loginAccount;
        String password;
        String loginId;
        String loginToken;
        String gameToken;
        String sessionId = "";
        String gameId = "";
        String timeStamp = "";
        boolean needComplete;
        final Map<String, String> platforms = new HashMap<String, String>();
        final List<Map<String, String>> roles = new ArrayList<Map<String, String>>();
    }

    private static class Order {
        String id;
        String state;
        Map<String, String> params;

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** JSON text put into a reply as is. */
    private static class Raw {
        final String json;

        Raw(String json) {
            this.json = json;
        }
    }

    private static class Reply {
        int result;
        String msg;
        Object data = new LinkedHashMap<String, Object>();

        static Reply ok(String msg) {
            Reply reply = new Reply();
            reply.result = 1;
            reply.msg = msg;
            return reply;
        }

        static Reply fail(String msg) {
            Reply reply = new Reply();
            reply.result = 0;
            reply.msg = msg;
            return reply;
        }

        @SuppressWarnings("unchecked")
        Reply put(String key, Object value) {
            ((Map<String, Object>) data).put(key, value);
            return this;
        }

        Reply data(Raw raw) {
            data = raw;
            return this;
        }

        String toJson() {
            StringBuilder out = new StringBuilder("{\"result\":").append(result).append(",\"msg\":");
            write(out, msg);
            out.append(",\"data\":");
            write(out, data);
            return out.append('}').toString();
        }

        private static void write(StringBuilder out, Object value) {
            if (value instanceof Raw) {
                out.append(((Raw) value).json);
            } else if (value instanceof Number || value instanceof Boolean) {
                out.append(value);
            } else if (value instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (!first) {
                        out.append(',');
                    }
                    first = false;
                    write(out, String.valueOf(entry.getKey()));
                    out.append(':');
                    write(out, entry.getValue());
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                boolean first = true;
                for (Object item : (List<?>) value) {
                    if (!first) {
                        out.append(',');
                    }
                    first = false;
                    write(out, item);
                }
                out.append(']');
            } else if (value == null) {
                out.append("null");
            } else {
                out.append('"');
                for (char c : value.toString().toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                out.append('"');
            }
        }
    }
}
