/*
 * Stand-in for the CK back-end server: a small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 that answers
 * the paths the app calls -- the account API (/ck/user/app/<n>/0/0, vcImage), the online login/pay/init API
 * (/netpay/..., /ck/online/...) and the SDK URLs (/ck/app/...), plus a game-props callback and a file to download.
 * It keeps its state in memory (accounts, sessions, codes, third-party users, orders, events, role data) and
 * computes every answer from the request. Codes it "mails" or "texts" are printed to its log ([CKServer] ...).
 * Run alone: java -cp <gson-2.10.1.jar> stubs/com/ck/server/CKServer.java   (tests: CKServer.start()).
 */
package com.ck.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class CKServer {

    public static final int DEFAULT_PORT = 38080;
    static final String CONFIG_ASSET = "src/main/assets/ck_sdk_config.json";
    static final String DOWNLOAD_PATH = "/download/game.apk";
    static final String PROPS_PATH = "/game/props/callback";
    static final String ACCOUNT_API = "/ck/user/app/";
    static final String[] CARRIERS = {"CMCC", "CMCC_MM", "CMCC_ANDGAME", "CUCC", "CUCC_WO", "CUCC_KD",
            "CTCC", "CTCC_CTE", "CTCC_EGAME"};
    static final int BAD_PARAMS = 2005;
    static final String JSON_TYPE = "application/json;charset=UTF-8";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private static CKServer instance;

    /**
     * A CK account (name, password MD5, e-mail, phone: wire keys a, b, d, e) or a user known through a third party
     * (sdk weixin/fb/auth, its id there, the uid given to it, the CK account bound to it); both with the real-name
     * status j, control k, real name l and ID number m.
     */
    static class User {
        String name, md5, email = "", phone = "", sdk, id, uid, ckAccount, ckPass, realName, idCard;
        int j, k;
    }

    /** A refused request: the account API answers result.a = code, the online API resultCode 1 and the text. */
    static class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final int port;
    private final Random random = new Random();
    private final byte[] apk = new byte[200 * 1024];

    private final Map<String, User> accounts = new LinkedHashMap<String, User>();     // name -> account
    private final Map<String, String> sessions = new HashMap<String, String>();       // token -> name or uid
    private final Map<String, String> codes = new HashMap<String, String>();          // e-mail/phone (or name) -> code
    private final Map<String, User> thirdUsers = new LinkedHashMap<String, User>();   // "sdk:id" -> user
    private final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> roleData = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> props = new ArrayList<Map<String, Object>>();
    private final Map<String, Object> cfg = new LinkedHashMap<String, Object>();
    private String imageCode;
    private String payTypes = "122,124";
    private String latestVersion = "0";
    private String propsKey;
    private int orderSeq;
    private boolean refuseEvents;
    private int refusedUploads;

    // ------------------------------------------------------------------ life cycle

    /** Starts the server once (idempotent) on 127.0.0.1 and the port of the config asset's SDK_SWITCH_URL. */
    public static synchronized CKServer start() {
        if (instance == null) {
            int port = configPort();
            try {
                instance = new CKServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("CKServer: cannot listen on 127.0.0.1:" + port, e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    private CKServer(int port) throws IOException {
        this.port = port;
        new Random(1095).nextBytes(apk);
        System.arraycopy(new byte[]{'P', 'K', 3, 4}, 0, apk, 0, 4);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "CKServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        // started from a daemon thread so that the dispatcher thread is a daemon too (a test JVM can end)
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        log("listening on " + baseUrl());
    }

    static int configPort() {
        try {
            File f = new File(CONFIG_ASSET);
            if (f.isFile()) {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("\"SDK_SWITCH_URL\"\\s*:\\s*\"https?://[^\"/:]+:(\\d+)").matcher(text);
                if (m.find()) {
                    return Integer.parseInt(m.group(1));
                }
            }
        } catch (IOException | RuntimeException e) {
            log("config asset not read: " + e);
        }
        return DEFAULT_PORT;
    }

    // ------------------------------------------------------------------ test hooks

    public String baseUrl() { return "http://127.0.0.1:" + port; }

    public String downloadUrl() { return baseUrl() + DOWNLOAD_PATH; }

    public String propsUrl() { return baseUrl() + PROPS_PATH; }

    public byte[] downloadBytes() { return apk.clone(); }

    /** Last code sent to this e-mail or phone (or to the account name the code was asked for); null if none. */
    public synchronized String lastCode(String emailOrPhone) { return codes.get(emailOrPhone); }

    public synchronized String lastImageCode() { return imageCode; }

    /** Adds (or replaces) a CK account with this plain password. */
    public synchronized void addAccount(String name, String plainPassword) {
        User acc = new User();
        acc.name = name;
        acc.md5 = md5(plainPassword);
        accounts.put(name, acc);
    }

    /** Snapshot of an account: name, passwordMd5, email, phone, authStatus, authControl, realName, idCard; or null. */
    public synchronized Map<String, Object> account(String name) {
        User a = accounts.get(name);
        return a == null ? null : map("name", a.name, "passwordMd5", a.md5, "email", a.email, "phone", a.phone,
                "authStatus", a.j, "authControl", a.k, "realName", a.realName, "idCard", a.idCard);
    }

    /** Sets the real-name control k of a CK account, or of a third-party user (by uid or weixin/fb id). */
    public synchronized void setAuthControl(String nameOrUid, int authControl) {
        User a = accounts.get(nameOrUid) != null ? accounts.get(nameOrUid) : findThird(null, nameOrUid);
        if (a == null) {
            throw new IllegalArgumentException("no such account or uid: " + nameOrUid);
        }
        a.k = authControl;
    }

    public synchronized void setPayTypes(String payTypes) { this.payTypes = payTypes; }

    public synchronized void setLatestVersion(String version) { this.latestVersion = version; }

    /** Key for checking the props callback's sign MD5(uid+gameId+orderId+productId+key); null = not checked. */
    public synchronized void setPropsKey(String key) { this.propsKey = key; }

    /** Adds or replaces a top-level entry of the getCfgparam answer (a JSON text). */
    public synchronized void putCfg(String key, String json) { cfg.put(key, GSON.fromJson(json, Object.class)); }

    /** Uploaded events (CkEventTool's JSON objects), oldest first. */
    public synchronized List<Map<String, Object>> events() { return new ArrayList<Map<String, Object>>(events); }

    /** While set, event uploads are answered resultCode 1 and not kept; refusedUploads() counts them. */
    public synchronized void refuseEvents(boolean refuse) { this.refuseEvents = refuse; }

    public synchronized int refusedUploads() { return refusedUploads; }

    public synchronized int eventCount(int type) {
        int n = 0;
        for (Map<String, Object> e : events) {
            n += String.valueOf(type).equals(str(e, "type")) ? 1 : 0;
        }
        return n;
    }

    /** Role data posts (RequestBean JSON: type, roleId, roleName, roleLevel, serverId, ...). */
    public synchronized List<Map<String, Object>> roleData() { return new ArrayList<Map<String, Object>>(roleData); }

    /** Orders made: orderId, sdk, payType, productId, price, userId, extension, payNotifyUrl, notifyUrl, status. */
    public synchronized List<Map<String, Object>> orders() { return new ArrayList<Map<String, Object>>(orders); }

    /** Received game-props callbacks (the posted JSON, plus "signOk" when a props key is set). */
    public synchronized List<Map<String, Object>> propsCallbacks() { return new ArrayList<Map<String, Object>>(props); }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("(.)/+$", "$1");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            log(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + cut(body)));
            if (path.equals(DOWNLOAD_PATH)) {
                download(ex);
                return;
            }
            Map<String, Object> req = params(ex.getRequestURI().getRawQuery(), body);
            Object answer;
            synchronized (this) {
                try {
                    answer = route(path, req);
                } catch (Refused r) {
                    answer = path.startsWith(ACCOUNT_API) ? res(r.code) : online(r.code, r.getMessage(), null);
                }
            }
            if (answer instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) answer);
            } else if (answer == null) {
                send(ex, 404, JSON_TYPE, json(online(404, "unknown path " + path, null)).getBytes("UTF-8"));
            } else {
                String text = json(answer);
                log("  -> " + cut(text));
                send(ex, 200, JSON_TYPE, text.getBytes("UTF-8"));
            }
        } catch (Throwable t) {
            log("error: " + t);
            send(ex, 500, JSON_TYPE, json(online(500, String.valueOf(t), null)).getBytes("UTF-8"));
        }
    }

    private Object route(String path, Map<String, Object> req) {
        if (path.startsWith(ACCOUNT_API)) {
            return accountApi(path.substring(ACCOUNT_API.length()).split("/")[0], req);
        } else if (path.startsWith("/netpay/login/")) {
            return onlineLogin(path.substring("/netpay/login/".length()), req);
        } else if (path.startsWith("/netpay/pay/")) {
            return payOrder(path.substring("/netpay/pay/".length()), req);
        }
        switch (path) {
            case "/ck/online/login/auth":
                return onlineLogin("auth", req);
            case "/ck/online/pay/order":
                return payOrder(null, req);
            case "/ck/online/init/getPayList":
                return map("resultCode", 0, "errMsg", "", "data", map("payType", payTypes));
            case "/ck/online/init/userAuth":
                return onlineUserAuth(req);
            case "/ck/app/getCfgparam":
                return cfgParam(req);
            case "/ck/app/appversion/version":
                return version(req);
            case "/ck/app/paymentway/payway": // carriers CMCC/CUCC/CTCC -> the pay way used for it
                String carriers = str(req, "carriers");
                return map("payway", "CUCC".equals(carriers) ? "CUCC_WO" : "CTCC".equals(carriers) ? "CTCC_EGAME"
                        : "CMCC_MM");
            case "/ck/app/event/upload":
                return eventUpload(req);
            case "/ck/app/roledata":
                roleData.add(req);
                return online(0, "", null);
            case PROPS_PATH:
                return propsCallback(req);
            default:
                return null;
        }
    }

    /** The file to download; HEAD and "Range: bytes=from-[to]" as a download manager uses them. */
    private void download(HttpExchange ex) throws IOException {
        int from = 0;
        int to = apk.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        boolean partial = m.matches() && Integer.parseInt(m.group(1)) < apk.length;
        if (partial) {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int len = to - from + 1;
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
        }
        ex.sendResponseHeaders(partial ? 206 : 200, head ? -1 : len);
        OutputStream out = ex.getResponseBody();
        if (!head) {
            out.write(apk, from, len);
        }
        out.close();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ------------------------------------------------------------------ account API (/ck/user/app/<n>/0/0)

    private Object accountApi(String op, Map<String, Object> req) {
        if ("vcImage".equals(op)) {
            imageCode = String.valueOf(1000 + random.nextInt(9000));
            log("image code: " + imageCode);
            return png(imageCode);
        }
        if (!op.matches("1|4|6|7|8|9|11|13|14|15|16|17|18|19")) {
            return null;
        }
        Map<String, Object> user = obj(req.get("user"));
        Map<String, Object> verify = obj(req.get("verify"));
        String name = str(user, "a");
        String token = str(obj(req.get("session")), "a");
        String code = str(verify, "a");
        User acc = name == null ? null : accounts.get(name);
        if (!op.matches("4|16|17|18")) {
            need(acc != null, 2003);
        }
        if (op.matches("6|8|9|15")) {
            need(sessionOf(token, name), 2006);
        }
        switch (op) {
            case "1": // login with the password MD5 (b)
                need(acc.md5.equalsIgnoreCase(str(user, "b")), 2001);
                return login(acc);
            case "4": // send an e-mail (c=2, d) or SMS (c=1, e) code
                return sendCode(user);
            case "6": // change password: old (g) and new (b) MD5
                need(acc.md5.equalsIgnoreCase(str(user, "g")), 2001);
                need(isMd5(str(user, "b")), BAD_PARAMS);
                acc.md5 = str(user, "b").toLowerCase();
                return withUser(res(2000), acc);
            case "7": { // reset password (b) by the code sent to the bound e-mail (d) or phone (e)
                boolean byPhone = "1".equals(str(verify, "b")) || isEmpty(str(user, "d"));
                String target = byPhone ? str(user, "e") : str(user, "d");
                need(target != null && target.equalsIgnoreCase(byPhone ? acc.phone : acc.email), 2009);
                checkCode(target, code);
                need(isMd5(str(user, "b")), BAD_PARAMS);
                acc.md5 = str(user, "b").toLowerCase();
                codes.remove(target);
                return res(2000);
            }
            case "8": { // bind an e-mail (d) or phone (e) with the code sent to it
                boolean phone = !isEmpty(str(user, "e"));
                String target = phone ? str(user, "e") : str(user, "d");
                need(phone ? isPhone(target) : isEmail(target), BAD_PARAMS);
                checkCode(target, code);
                for (User other : accounts.values()) {
                    need(other == acc || !target.equalsIgnoreCase(phone ? other.phone : other.email),
                            phone ? 2016 : 2008);
                }
                if (phone) {
                    acc.phone = target;
                } else {
                    acc.email = target;
                }
                codes.remove(target);
                return withUser(res(2000), acc);
            }
            case "9": // unbind the e-mail (d) with the code sent to it
                need(!isEmpty(acc.email) && acc.email.equalsIgnoreCase(str(user, "d")), 2009);
                checkCode(acc.email, code);
                codes.remove(acc.email);
                acc.email = "";
                return withUser(res(2000), acc);
            case "11": // logout: ends the given session
                need(sessionOf(token, name), 2006);
                sessions.remove(token);
                return res(2000);
            case "13": // bound e-mail (d) / phone (e) of a user, after the image code
            case "14": // check the image code
                need(imageCode != null, 2010);
                need(imageCode.equalsIgnoreCase(code), 2004);
                return "13".equals(op) ? withUser(res(2000), acc) : res(2000);
            case "15": // bound e-mail/phone of the logged-in user
                return withUser(res(2000), acc);
            case "16": { // proposed name and (plain) password for a quick registration
                Map<String, Object> ans = res(2000);
                ans.put("user", map("a", freeName(), "b", password()));
                return ans;
            }
            case "17": // register (and log in)
            case "18": // register and log in
                return register(name, str(user, "b"));
            default: { // "19": real name (l) and ID number (m)
                need(realNameOk(str(user, "l"), str(user, "m")), 2020);
                acc.realName = str(user, "l");
                acc.idCard = str(user, "m");
                acc.j = 1;
                Map<String, Object> ans = withUser(res(2000), acc);
                ans.put("userAuthStatus", acc.j);
                return ans;
            }
        }
    }

    private Object sendCode(Map<String, Object> user) {
        boolean phone = "1".equals(str(user, "c"));
        String target = phone ? str(user, "e") : str(user, "d");
        String alias = null;
        need(!isEmpty(target), BAD_PARAMS);
        if (phone) {
            need(isPhone(target), BAD_PARAMS);
        } else if (!target.contains("@")) { // an account name: the code goes to the e-mail bound to it
            User owner = accounts.get(target);
            need(owner != null, 2003);
            need(!isEmpty(owner.email), 2009);
            alias = target;
            target = owner.email;
        } else {
            need(isEmail(target), BAD_PARAMS);
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(target, code);
        if (alias != null) {
            codes.put(alias, code);
        }
        log((phone ? "SMS to " : "mail to ") + target + ": 验证码 " + code);
        return res(2000);
    }

    private Map<String, Object> register(String name, String md5) {
        need(!isEmpty(name) && name.length() <= 32 && name.matches("[^:;\\s]+") && isMd5(md5), BAD_PARAMS);
        need(!accounts.containsKey(name), 2002);
        User acc = new User();
        acc.name = name;
        acc.md5 = md5.toLowerCase();
        accounts.put(name, acc);
        log("registered " + name);
        return login(acc);
    }

    private Map<String, Object> login(User acc) {
        Map<String, Object> ans = withUser(res(2000), acc);
        ans.put("session", map("a", newToken(acc.name)));
        ans.put("userAuthStatus", acc.j);
        return ans;
    }

    private static Map<String, Object> withUser(Map<String, Object> ans, User acc) {
        ans.put("user", map("a", acc.name, "b", acc.md5, "d", acc.email, "e", acc.phone, "j", acc.j, "k", acc.k));
        return ans;
    }

    private static Map<String, Object> res(int code) {
        return map("result", map("a", code, "b", message(code)));
    }

    /** The server's text for its result codes, as the app's ck_account_error_<code> strings word them. */
    static String message(int code) {
        switch (code) {
            case 2000: return "成功";
            case 2001: return "用户名或密码错误";
            case 2002: return "用户名已存在";
            case 2003: return "用户不存在";
            case 2004: return "验证码错误";
            case 2006: return "登录已失效，请重新登录";
            case 2008: return "该邮箱已被绑定";
            case 2009: return "该账号未绑定此邮箱";
            case 2010: return "验证码已过期，请重新获取";
            case 2016: return "该手机号已被绑定";
            case 2020: return "姓名与身份证号不匹配";
            default: return "参数错误"; // BAD_PARAMS (2005): the app shows its "request failed" text
        }
    }

    /** Refuses the request (the enclosing handler answers) unless ok: account API code / online error text. */
    static void need(boolean ok, int code) { if (!ok) throw new Refused(code, message(code)); }

    static void need(boolean ok, String onlineMsg) { if (!ok) throw new Refused(1, onlineMsg); }

    private boolean sessionOf(String token, String owner) {
        return token != null && owner != null && owner.equals(sessions.get(token));
    }

    /** The code sent to target: none issued (or already used) = expired 2010, another one = wrong 2004. */
    private void checkCode(String target, String code) {
        need(codes.get(target) != null, 2010);
        need(codes.get(target).equals(code), 2004);
    }

    private String newToken(String owner) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, owner);
        return token;
    }

    private String freeName() {
        String name;
        do {
            name = "ck" + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(name));
        return name;
    }

    private String password() {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < 8) {
            sb.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
        }
        return sb.toString();
    }

    static boolean realNameOk(String name, String id) {
        return name != null && name.trim().length() >= 2 && name.trim().length() <= 15
                && id != null && id.matches("\\d{15}|\\d{17}[0-9Xx]");
    }

    // ------------------------------------------------------------------ online API (RequestBean JSON)

    private Object onlineLogin(String sdk, Map<String, Object> req) {
        Map<String, Object> info = obj(req.get("verifyInfo"));
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        User user;
        if ("weixin".equals(sdk) && "autoLogin".equals(str(info, "wxLoginType"))) {
            user = findThird("weixin", str(info, "wxuid")); // the saved wxuid or uid of an earlier login
            need(user != null, "微信账号未登录过，请重新授权");
        } else if ("weixin".equals(sdk)) {
            need(!isEmpty(str(info, "code")), "缺少微信授权code");
            user = third("weixin", "wx_" + str(info, "code")); // the WeChat user this auth code stands for
        } else {
            need(!isEmpty(str(info, "userId")), "缺少userId");
            need(!"fb".equals(sdk) || !isEmpty(str(info, "token")), "缺少Facebook token");
            user = third(sdk, str(info, "userId"));
        }
        if ("weixin".equals(sdk)) {
            result.put("wxuid", user.id);
        }
        if ("fb".equals(sdk) && "1".equals(str(info, "ckBind"))) {
            if (user.ckAccount == null) { // first FB login: a CK account is made and bound to it
                user.ckAccount = freeName();
                user.ckPass = password();
                addAccount(user.ckAccount, user.ckPass);
                log("fb " + user.id + " bound to CK account " + user.ckAccount);
            }
            result.put("ckAccount", user.ckAccount);
            result.put("ckPass", user.ckPass);
        }
        result.putAll(map("uid", user.uid, "token", newToken(user.uid), "userAuthStatus", user.j,
                "userAuthControl", user.k));
        return online(0, "", result);
    }

    private User third(String sdk, String id) {
        User u = thirdUsers.get(sdk + ":" + id);
        if (u == null) {
            u = new User();
            u.sdk = sdk;
            u.id = id;
            u.uid = String.valueOf(10000001 + thirdUsers.size());
            thirdUsers.put(sdk + ":" + id, u);
            log("new " + sdk + " user " + id + " -> uid " + u.uid);
        }
        return u;
    }

    /** A third-party user by its id or its uid (sdk null: any sdk). */
    private User findThird(String sdk, String idOrUid) {
        for (User u : thirdUsers.values()) {
            if ((sdk == null || sdk.equals(u.sdk)) && (u.id.equals(idOrUid) || u.uid.equals(idOrUid))) {
                return u;
            }
        }
        return null;
    }

    private Object onlineUserAuth(Map<String, Object> req) {
        User u = findThird(null, str(req, "uid"));
        need(u != null, "用户不存在");
        need(realNameOk(str(req, "name"), str(req, "idCard")), "实名信息不正确");
        u.realName = str(req, "name");
        u.idCard = str(req, "idCard");
        u.j = 1;
        Map<String, Object> ans = online(0, "", null);
        ans.put("userAuthStatus", u.j);
        return ans;
    }

    /** /netpay/pay/<sdk>/ and the V1 order (sdk from payType): orderId, plus payInfo (alipay) or tn (unionpay). */
    private Object payOrder(String sdk, Map<String, Object> req) {
        String payType = str(req, "payType");
        if (sdk == null) {
            sdk = "122".equals(payType) ? "alipay" : "124".equals(payType) ? "unionpay" : "ck";
        }
        String productId = str(req, "productId");
        long price = num(req.get("price"));
        need(!isEmpty(productId) && price > 0, "订单参数错误");
        String orderId = "CK" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", ++orderSeq % 10000);
        Map<String, Object> order = map("orderId", orderId, "sdk", sdk, "payType", payType, "productId", productId,
                "price", price, "userId", str(req, "userId"), "extension", str(req, "extension"),
                "payNotifyUrl", str(req, "payNotifyUrl"), "notifyUrl", str(req, "notifyUrl"), "status", "created");
        orders.add(order);
        log("order " + orderId + ": " + sdk + " " + productId + " " + price + " fen");
        Map<String, Object> result = map("orderId", orderId);
        if ("alipay".equals(sdk)) {
            String content = "partner=\"2088000000000000\"&seller_id=\"pay@ck.example\"&out_trade_no=\"" + orderId
                    + "\"&subject=\"" + productId + "\"&body=\"" + productId + "\"&total_fee=\""
                    + String.format("%d.%02d", price / 100, price % 100) + "\"&notify_url=\"" + str(req, "notifyUrl")
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
            result.put("payInfo", content + "&sign=\"" + md5(content) + "\"&sign_type=\"RSA\"");
        } else if ("unionpay".equals(sdk)) {
            result.put("tn", orderId.substring(2));
        }
        return online(0, "", result);
    }

    // ------------------------------------------------------------------ SDK URL

    private Object cfgParam(Map<String, Object> req) {
        Map<String, Object> ans = online(0, "", null);
        String rqType = str(req, "rqType");
        ans.put("rqType", rqType);
        for (String t : rqType == null ? new String[0] : rqType.split(",")) {
            ans.put(t, map("resultCode", 0, "result", map("mmAppId", str(req, "mmAppId"),
                    "carriers", str(req, "carriers_type"))));
        }
        ans.put("ad", map("resultCode", 0, "result", map("enableSignAd", false, "showAD", false)));
        ans.put("androidad", map("resultCode", 1, "errMsg", "无广告配置"));
        ans.putAll(cfg);
        return ans;
    }

    private Object version(Map<String, Object> req) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (String c : CARRIERS) {
            result.put(c + "_VERSION", latestVersion);
        }
        result.put("URL", downloadUrl());
        result.put("mmAppId", str(req, "mmAppId"));
        return online(0, "", result);
    }

    private Object eventUpload(Map<String, Object> req) {
        if (refuseEvents) {
            refusedUploads++;
            return online(1, "events refused", null);
        }
        List<Map<String, Object>> got = new ArrayList<Map<String, Object>>();
        if (req.get("events") instanceof List) {
            for (Object e : (List<?>) req.get("events")) {
                if (obj(e) != null) {
                    got.add(obj(e));
                }
            }
        } else {
            got.add(req);
        }
        events.addAll(got);
        log(got.size() + " events kept, " + events.size() + " in all");
        Map<String, Object> ans = online(0, "", null);
        ans.put("count", got.size());
        return ans;
    }

    private Object propsCallback(Map<String, Object> req) {
        Map<String, Object> got = new LinkedHashMap<String, Object>(req);
        props.add(got);
        if (propsKey == null) {
            return online(0, "", null);
        }
        String sign = md5(String.valueOf(req.get("uid")) + req.get("gameId") + req.get("orderId")
                + req.get("productId") + propsKey);
        got.put("signOk", sign.equalsIgnoreCase(str(req, "sign")));
        need(sign.equalsIgnoreCase(str(req, "sign")), "sign error");
        return online(0, "", null);
    }

    private static Map<String, Object> online(int code, String msg, Object result) {
        Map<String, Object> m = map("resultCode", code, "errMsg", msg);
        if (result != null) {
            m.put("result", result);
        }
        return m;
    }

    // ------------------------------------------------------------------ captcha PNG (5x7 digits)

    private static final String[] FONT = {"0E11131519110E", "040C040404040E", "0E11010204081F", "1E01010E01011E",
            "02060A121F0202", "1F101E0101110E", "0608101E11110E", "1F010204080808", "0E11110E11110E",
            "0E11110F01020C"};

    private byte[] png(String digits) {
        int scale = 5;
        BufferedImage img = new BufferedImage((digits.length() * 6 + 2) * scale, 9 * scale,
                BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, random.nextInt(12) == 0 ? 0xB0B0B0 : 0xF2F2F2);
            }
        }
        for (int i = 0; i < digits.length(); i++) {
            String glyph = FONT[digits.charAt(i) - '0'];
            for (int px = 0; px < 35 * scale * scale; px++) { // 7 rows x 5 columns, each scale x scale pixels
                int row = px / (5 * scale * scale);
                int col = px / (scale * scale) % 5;
                if ((Integer.parseInt(glyph.substring(row * 2, row * 2 + 2), 16) & (0x10 >> col)) != 0) {
                    img.setRGB((1 + i * 6 + col) * scale + px % scale, (1 + row) * scale + px / scale % scale,
                            0x1A3C8C);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    static void log(String msg) { System.out.println("[CKServer] " + msg); }

    private static String cut(String s) { return s.length() > 600 ? s.substring(0, 600) + "..." : s; }

    static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    static boolean isMd5(String s) { return s != null && s.matches("[0-9a-fA-F]{32}"); }

    static boolean isEmail(String s) { return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    static boolean isPhone(String s) { return s != null && s.matches("1\\d{10}"); }

    /** Query and body parameters: a JSON object body (RequestBean, ApiClient), or a form body. */
    static Map<String, Object> params(String query, String body) throws IOException {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        String b = body.trim();
        for (String pair : ((query == null ? "" : query) + "&" + (b.startsWith("{") ? "" : b)).split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (b.startsWith("{")) {
            m.putAll(obj(b));
        }
        return m;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A JSON object value (also when it came as a JSON text); null otherwise. Whole numbers in it are Longs. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object v) {
        if (v instanceof String && ((String) v).trim().startsWith("{")) {
            v = GSON.fromJson((String) v, LinkedHashMap.class);
        }
        return v instanceof Map ? (Map<String, Object>) v : null;
    }

    static String json(Object v) { return GSON.toJson(v); }

    /** A value as text (whole numbers without ".0"); null when missing. */
    static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return v == null ? null : String.valueOf(v);
    }

    static long num(Object v) {
        try {
            return v instanceof Number ? ((Number) v).longValue() : (long) Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
