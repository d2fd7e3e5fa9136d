// Stands in for the data and state behind the app's own servers: answers computed from server-data/data.json and what requests wrote.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.StandInServer.Part;
import standin.server.StandInServer.Req;
import standin.server.StandInServer.Res;

/**
 * One instance per JVM. Paths are matched whatever the host; files (font packages, thumbnails,
 * images, uploads) are served on every host too, so any file host the app names reaches them.
 */
final class StandInData {

    private static final String FILE_HOST = "http://upaicdn.fontvendor.example";
    private static final String BACKUP_HOST = "http://cdn.fontvendor.example";
    private static final String PREVIEW_HOST = "http://cdn.fontstore.example";
    private static final int SIGN_IN_SCORE = 3, POST_SCORE = 5, RECEIVE_SCORE = 10;
    private static final int TOPIC_VOTE = 3;

    private static StandInData instance;

    static synchronized StandInData get() {
        if (instance == null) {
            instance = new StandInData(loadSeed());
        }
        return instance;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
    private final File fontDir = new File(System.getProperty("standin.fonts", "/usr/share/fonts/truetype/dejavu"));

    private final JsonObject seed;
    private final List<JsonObject> listed = new ArrayList<>();
    private final Map<String, JsonObject> fontsByNo = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> downloads = new HashMap<>();
    private final Map<String, Integer> searches = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> identities = new HashMap<>();
    private final Map<String, String> deviceNicknames = new HashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonElement> statistics = new ArrayList<>();
    private final List<JsonElement> reports = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextPostId = 1, nextCommentId = 1, nextUid = 100001;

    private static final class User {
        String uid, nickName, figureUrl, signature, gender = "", signDay = "";
        int userType, scores;
        final Set<Integer> favorites = new LinkedHashSet<>();
    }

    private static final class Post {
        int id, acId, topicType, width, height, browse;
        String deviceId, uid = "", nickname, text, textStyle = "", fontUuid = "", imageUrl = "";
        long created;
        final Set<String> likes = new HashSet<>();
        final Map<String, Integer> polls = new HashMap<>();
        final List<JsonObject> choices = new ArrayList<>();
    }

    private StandInData(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("fonts")) {
            listed.add(e.getAsJsonObject());
            fontsByNo.put(s(e.getAsJsonObject(), "fontIdNo"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("defaultFonts")) {
            fontsByNo.put(s(e.getAsJsonObject(), "fontIdNo"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = newPost(n(o, "ac_id"), s(o, "device_id"), s(o, "nickname"), s(o, "text"));
            p.fontUuid = s(o, "font_uuid");
            p.created = parseTime(s(o, "create_time"));
            if (o.has("likes")) {
                for (JsonElement d : o.getAsJsonArray("likes")) {
                    p.likes.add(d.getAsString());
                }
            }
            if (o.has("choices")) {
                int index = 0;
                for (JsonElement c : o.getAsJsonArray("choices")) {
                    p.choices.add(jo("index", index++, "name", c.getAsString()));
                }
                for (Map.Entry<String, JsonElement> poll : o.getAsJsonObject("polls").entrySet()) {
                    p.polls.put(poll.getKey(), poll.getValue().getAsInt());
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Post p = post(n(o, "post"));
            comments.add(jo("id", nextCommentId++, "device_id", s(o, "device_id"), "type", p.topicType,
                    "parent_id", 0, "ac_post_id", p.id, "content", s(o, "content"), "nickname", s(o, "nickname"),
                    "parent_name", "", "create_time", s(o, "create_time")));
        }
    }

    /** From -Dstandin.data (a folder), ./stubs/server-data, ./server-data, or server-data/ on the class path. */
    private static JsonObject loadSeed() {
        try {
            String dir = System.getProperty("standin.data");
            String[] candidates = dir != null ? new String[]{dir} : new String[]{"stubs/server-data", "server-data"};
            for (String c : candidates) {
                File f = new File(c, "data.json");
                if (f.isFile()) {
                    return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                }
            }
            InputStream in = StandInData.class.getClassLoader().getResourceAsStream("server-data/data.json");
            if (in == null) {
                throw new IllegalStateException("server-data/data.json not found (set -Dstandin.data=<folder>)");
            }
            return JsonParser.parseString(new String(StandInServer.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    synchronized Res handle(Req r) {
        String path = r.path;
        switch (path) {
            // fonts
            case "/cdndata/newdata/newdata":
                return json(fontList(r, sorted(byDate())));
            case "/cdndata/hotdata/hotdata":
                return json(fontList(r, sorted(byDownloads())));
            case "/font/all":
                return json(jo("status", "success", "data", page(fontList(r, listed), r.i("start", 0), r.i("offset", 15))));
            case "/cdndata/category/maincategory":
                return json(jo("status", "success", "data", categories(seed.getAsJsonArray("categories"))));
            case "/cdndata/catefont/maincatefont":
                return categoryFonts(r);
            case "/cdndata/tagfont/tagfont":
                return json(jo("status", "success", "data", fontList(r, withTag(r.p("tag_name")))));
            case "/cdndata/similefont/similefont":
                return json(jo("status", "success", "data", jo("recommend", fontList(r, similar(r.p("ft_id"))))));
            case "/cdndata/fontdetail/fontdetail":
            case "/cdndata/fontinfo/fontinfo":
                return fontDetail(r.p("ft_id"));
            case "/cdndata/updatedata/updatedata":
                return json(jo("status", "success", "data", fontList(r, byIds(r.p("fontid")))));
            case "/cdndata/defaultfont/defaultfont":
                return json(fontList(r, objects(seed.getAsJsonArray("defaultFonts"))));
            case "/search/font":
                return search(r);
            case "/internal/hotFont.php":
                return json(jo("status", "success", "data", jo("fonts", fontList(r, sorted(byDownloads()).subList(0, Math.min(6, listed.size()))),
                        "hotWords", hotWords())));
            case "/font/realDownNum":
                return countDownloads(r);
            // banners, subjects, apps, books
            case "/cdndata/banner/banner":
                return json(banners(r, seed.getAsJsonArray("banners"), r.p("attr")));
            case "/cdndata/banner_download/banner_download":
                return json(jo("status", "success", "data", banners(r, seed.getAsJsonArray("downloadBanners"), "")));
            case "/bannersubject/getbannerSubject":
                return subject(r);
            case "/cdndata/recommendapp/recommendapp":
                return json(apps(r.p("type").isEmpty() ? "more" : r.p("type"), -1));
            case "/cdndata/matchapp/matchapp":
                return json(apps("match", -1));
            case "/internal/xmactive/sdk_info_query":
                return sdks(r);
            case "/lnk/desktop/getData":
                return json(jo("errorCode", 0, "data", apps("launcher", r.i("gId", -1))));
            case "/lnk/desktop/create":
                return launcherGroups();
            case "/auto/OpenApkList":
                return json(jo("errorCode", 0, "data", apps("launcher", -1)));
            case "/asg/portal/fontButler/getInfo.do":
                return books(r);
            // users
            case "/user/login/in":
                return login(r);
            case "/user/login/out":
            case "/user/info/view":
            case "/user/info/edit":
            case "/user/score/checking":
            case "/user/score/checkins":
            case "/user/favor/add":
            case "/user/favor/remove":
            case "/user/favor/view":
            case "/user/post/view":
            case "/user/post/add":
                return userRequest(r);
            case "/api/duiba/autoLogin":
                return duiba(r);
            // campaign
            case "/internal/getaclistv2.php":
                return topics();
            case "/internal/getpost":
                return json(jo("status", "success", "data", postList(r, false)));
            case "/internal/getpolllist":
                return json(jo("status", "success", "data", postList(r, true)));
            case "/internal/queryPosts.php":
                return myPosts(r.p("device_id"), "", r.i("count", 0), r.i("page", 0), true);
            case "/internal/queryComment.php":
                return json(jo("errorCode", 0, "data", commentsOf(r.i("ac_post_id", -1))));
            case "/internal/addComment.php":
                return addComment(r);
            case "/internal/addUserInfo":
                return addNickname(r);
            case "/cdndata/post/addvote.php":
                return addVote(r);
            case "/internal/votepost":
                return like(r);
            case "/internal/poll":
                return poll(r);
            case "/post/browseNum":
                return browse(r);
            // statistics and reports
            case "/internal/ad_add_log.php":
                return statistics(r);
            case "/drizzle/report":
                return report(r);
            // the online config service (OnlineConfigAgent, host oc.umeng.example): the app's parameters
            case "/onlineconfig":
                return json(seed.getAsJsonObject("onlineConfig"));
            default:
                return file(r);
        }
    }

    // ---------------------------------------------------------------- fonts

    private JsonObject entry(JsonObject f) {
        String no = s(f, "fontIdNo");
        byte[] pkg = pkg(no, false);
        int favored = 0;
        for (User u : users.values()) {
            if (u.favorites.contains(n(f, "fontId"))) {
                favored++;
            }
        }
        JsonObject e = jo("fontId", n(f, "fontId"), "fontIdNo", no, "fontName", s(f, "fontName"),
                "fontSize", pkg == null ? 0 : pkg.length, "fontUser", s(f, "fontUser"),
                "fontDownloadUrl", FILE_HOST + "/fonts/" + no + "_" + s(f, "fontVersion") + ".zip",
                "fontDownloadBackUpUrl", BACKUP_HOST + "/fonts/" + no + "_" + s(f, "fontVersion") + ".zip",
                "fontPreviewUrl", FILE_HOST + "/thumbs/" + no + ".zip",
                "showImg", PREVIEW_HOST + "/fipre/" + no + "_zh_0.jpg",
                "lan", n(f, "lan"), "isHotFont", f.has("isHotFont") && f.get("isHotFont").getAsBoolean(),
                "isNewFont", f.has("isNewFont") && f.get("isNewFont").getAsBoolean(),
                "fontType", f.has("fontType") ? n(f, "fontType") : 1, "fontVersion", s(f, "fontVersion"),
                "fontDesc", s(f, "fontDesc"), "fontDownloadCount", downloadCount(f), "fontFavoriteNum", favored,
                "fontTag", f.has("fontTag") ? f.get("fontTag").deepCopy() : new JsonArray(),
                "fontLang", f.has("fontLang") ? f.get("fontLang").deepCopy() : new JsonArray());
        for (Map.Entry<String, JsonElement> c : seed.getAsJsonObject("copyright").entrySet()) {
            e.add(c.getKey(), c.getValue().deepCopy());
        }
        return e;
    }

    private int downloadCount(JsonObject f) {
        Integer counted = downloads.get(s(f, "fontIdNo"));
        return n(f, "fontDownloadCount") + (counted == null ? 0 : counted);
    }

    /** Entries of the given fonts; ftType=1 (phones before API 19) leaves out colour fonts (fontType 2+). */
    private JsonArray fontList(Req r, List<JsonObject> fonts) {
        JsonArray out = new JsonArray();
        for (JsonObject f : fonts) {
            if ("1".equals(r.p("ftType")) && f.has("fontType") && n(f, "fontType") >= 2) {
                continue;
            }
            out.add(entry(f));
        }
        return out;
    }

    private List<JsonObject> sorted(Comparator<JsonObject> order) {
        List<JsonObject> copy = new ArrayList<>(listed);
        Collections.sort(copy, order);
        return copy;
    }

    private Comparator<JsonObject> byDate() {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return s(b, "date").compareTo(s(a, "date"));
            }
        };
    }

    private Comparator<JsonObject> byDownloads() {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return downloadCount(b) - downloadCount(a);
            }
        };
    }

    private static JsonArray page(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        int from = size <= 0 ? 0 : Math.max(0, page) * size;
        int to = size <= 0 ? all.size() : Math.min(all.size(), from + size);
        for (int i = from; i < to; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private JsonObject font(String id) {
        JsonObject f = fontsByNo.get(id);
        if (f == null) {
            for (JsonObject o : fontsByNo.values()) {
                if (String.valueOf(n(o, "fontId")).equals(id)) {
                    return o;
                }
            }
        }
        return f;
    }

    private List<JsonObject> byIds(String ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids.split("[,;\\s]+")) {
            JsonObject f = font(id.trim());
            if (f != null) {
                out.add(f);
            }
        }
        return out;
    }

    private List<JsonObject> withTag(String tag) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : listed) {
            if (tags(f).contains(tag.trim().toLowerCase(Locale.ROOT))) {
                out.add(f);
            }
        }
        return out;
    }

    private static Set<String> tags(JsonObject f) {
        Set<String> out = new HashSet<>();
        if (f.has("fontTag")) {
            for (JsonElement t : f.getAsJsonArray("fontTag")) {
                out.add(t.getAsString().toLowerCase(Locale.ROOT));
            }
        }
        return out;
    }

    /** Other fonts sharing at least one tag, most shared tags first. */
    private List<JsonObject> similar(String id) {
        final JsonObject f = font(id);
        List<JsonObject> out = new ArrayList<>();
        if (f == null) {
            return out;
        }
        final Map<JsonObject, Integer> shared = new HashMap<>();
        for (JsonObject o : listed) {
            Set<String> common = tags(o);
            common.retainAll(tags(f));
            if (o != f && !common.isEmpty()) {
                shared.put(o, common.size());
                out.add(o);
            }
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return shared.get(b) - shared.get(a);
            }
        });
        return out;
    }

    private Res fontDetail(String id) {
        JsonObject f = font(id);
        if (f == null) {
            return json(jo("status", "fail", "msg", "no font " + id));
        }
        return json(jo("status", "success", "data", entry(f)));
    }

    private JsonArray categories(JsonArray in) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject c = e.getAsJsonObject();
            out.add(jo("cateID", n(c, "cateID"), "cateName", s(c, "cateName"),
                    "cateIcon", FILE_HOST + "/cate/" + n(c, "cateID") + ".png",
                    "isRecommend", c.get("isRecommend").getAsBoolean(), "fontCount", inCategory(c).size(),
                    "children", categories(c.has("children") ? c.getAsJsonArray("children") : new JsonArray())));
        }
        return out;
    }

    /** Fonts filed under the category or any of its children. */
    private List<JsonObject> inCategory(JsonObject category) {
        Set<Integer> ids = new HashSet<>();
        ids.add(n(category, "cateID"));
        if (category.has("children")) {
            for (JsonElement c : category.getAsJsonArray("children")) {
                ids.add(n(c.getAsJsonObject(), "cateID"));
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : listed) {
            for (JsonElement c : f.getAsJsonArray("cate")) {
                if (ids.contains(c.getAsInt())) {
                    out.add(f);
                    break;
                }
            }
        }
        return out;
    }

    private JsonObject category(int id, JsonArray in) {
        for (JsonElement e : in) {
            JsonObject c = e.getAsJsonObject();
            if (n(c, "cateID") == id) {
                return c;
            }
            JsonObject child = c.has("children") ? category(id, c.getAsJsonArray("children")) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private Res categoryFonts(Req r) {
        JsonObject c = category(r.i("cateid", -1), seed.getAsJsonArray("categories"));
        if (c == null) {
            return json(jo("status", "fail", "data", jo("fonts", new JsonArray())));
        }
        return json(jo("status", "success", "data", jo("cateID", n(c, "cateID"), "cateName", s(c, "cateName"),
                "fonts", fontList(r, inCategory(c)))));
    }

    /** search/font?param=keyword (or a JSON object holding "keyword"): name, tag, description or category. */
    private Res search(Req r) {
        String word = r.p("param");
        if (word.trim().startsWith("{")) {
            JsonObject o = JsonParser.parseString(word).getAsJsonObject();
            word = o.has("keyword") ? s(o, "keyword") : s(o, "key");
        }
        if (word.isEmpty()) {
            word = r.p("keyword");
        }
        String key = word.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return json(jo("errorCode", 1, "errorMsg", "empty keyword", "data", new JsonArray()));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject f : listed) {
            boolean inCategory = false;
            for (JsonElement c : f.getAsJsonArray("cate")) {
                JsonObject cat = category(c.getAsInt(), seed.getAsJsonArray("categories"));
                inCategory |= cat != null && s(cat, "cateName").toLowerCase(Locale.ROOT).contains(key);
            }
            if (s(f, "fontName").toLowerCase(Locale.ROOT).contains(key) || tags(f).contains(key)
                    || s(f, "fontDesc").toLowerCase(Locale.ROOT).contains(key) || inCategory) {
                found.add(f);
            }
        }
        if (!found.isEmpty()) {
            Integer n = searches.get(key);
            searches.put(key, n == null ? 1 : n + 1);
        }
        return json(jo("errorCode", 0, "errorMsg", "", "data", fontList(r, found)));
    }

    /** The seeded words plus every word that found fonts, most searched first. */
    private JsonArray hotWords() {
        final Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement w : seed.getAsJsonArray("hotWords")) {
            counts.put(w.getAsString(), 0);
        }
        for (Map.Entry<String, Integer> s : searches.entrySet()) {
            counts.put(s.getKey(), s.getValue());
        }
        List<String> words = new ArrayList<>(counts.keySet());
        Collections.sort(words, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        JsonArray out = new JsonArray();
        for (String w : words.subList(0, Math.min(10, words.size()))) {
            out.add(jo("word", w, "count", counts.get(w)));
        }
        return out;
    }

    /** data = JSON array of fontIdNo, one per finished download. */
    private Res countDownloads(Req r) {
        JsonArray ids = JsonParser.parseString(r.p("data").isEmpty() ? "[]" : r.p("data")).getAsJsonArray();
        int counted = 0;
        for (JsonElement id : ids) {
            JsonObject f = font(id.getAsString());
            if (f != null) {
                String no = s(f, "fontIdNo");
                Integer n = downloads.get(no);
                downloads.put(no, n == null ? 1 : n + 1);
                counted++;
            }
        }
        return json(jo("error_code", 0, "counted", counted));
    }

    // ---------------------------------------------------------------- banners, subjects, apps, books

    private JsonArray banners(Req r, JsonArray in, String attr) {
        JsonArray out = new JsonArray();
        int priority = 0;
        for (JsonElement e : in) {
            JsonObject b = e.getAsJsonObject();
            if (!attr.isEmpty() && !attr.equals(s(b, "attr"))) {
                continue;
            }
            String kind = s(b, "bannerKind");
            JsonObject o = jo("bannerName", s(b, "bannerName"), "bannerType", "subject", "bannerKind", kind,
                    "bannerPosition", s(b, "bannerPosition"), "bannerCanChanged", "0", "priority", priority++,
                    "fontAdUrl", FILE_HOST + "/banner/" + s(b, "bannerPosition") + ".png", "adType", "0");
            JsonObject extend = new JsonObject();
            if (b.has("fonts")) {
                List<JsonObject> listedFonts = new ArrayList<>();
                for (JsonElement id : b.getAsJsonArray("fonts")) {
                    listedFonts.add(font(id.getAsString()));
                }
                JsonArray fonts = fontList(r, listedFonts);
                o.add("fonts", fonts);
                extend.add("fonts", fonts.deepCopy());
            }
            if (b.has("webUrl")) {
                o.addProperty("url", s(b, "webUrl"));
                o.addProperty("bannerDesc", s(b, "bannerName"));
                extend.addProperty("webUrl", s(b, "webUrl"));
            }
            if (b.has("app")) {
                JsonObject app = app(s(b, "app"));
                JsonArray previews = new JsonArray();
                for (JsonElement p : app.getAsJsonArray("previewurl")) {
                    previews.add(jo("pic", s(p.getAsJsonObject(), "picUrl"), "desc", s(p.getAsJsonObject(), "picDesc")));
                }
                put(o, "url", s(app, "downloadurl"));
                put(o, "software_type", "0");
                put(o, "softUrl", s(app, "downloadurl"));
                put(o, "bannerDesc", s(app, "softwareDesc"));
                put(o, "bannerDownloadCount", 1000 + n(app, "softwareId") * 37);
                put(o, "previews", previews);
                put(o, "bannerIcon", s(app, "iconurl"));
                put(o, "bannerSize", n(app, "size"));
                put(o, "bannerPackage", s(app, "packName"));
                extend.add("ads", jo("name", s(app, "softwareName"), "icon", s(app, "iconurl"), "url", s(app, "downloadurl"),
                        "size", n(app, "size"), "package", s(app, "packName"), "desc", s(app, "softwareDesc"),
                        "previews", previews.deepCopy()));
            }
            if (b.has("bs_id")) {
                o.addProperty("bs_id", n(b, "bs_id"));
            }
            if (b.has("topic")) {
                JsonObject topic = topic(n(b, "topic"));
                o.addProperty("url", s(topic, "url"));
                o.add("topic", topic);
            }
            o.add("extend", extend);
            out.add(o);
        }
        return out;
    }

    private Res subject(Req r) {
        for (JsonElement e : seed.getAsJsonArray("subjects")) {
            JsonObject s = e.getAsJsonObject();
            if (n(s, "bs_id") != r.i("bs_id", -1)) {
                continue;
            }
            JsonArray fonts = new JsonArray();
            for (JsonElement fe : s.getAsJsonArray("fonts")) {
                JsonObject sf = fe.getAsJsonObject();
                JsonObject f = font(s(sf, "font"));
                if (f != null) {
                    fonts.add(jo("info", s(sf, "info"), "icon", FILE_HOST + "/subject/" + s(sf, "font") + ".png",
                            "banner_width", 200, "banner_height", 200, "font", entry(f)));
                }
            }
            return json(jo("status", "success", "data", jo("bs_id", n(s, "bs_id"), "subject_name", s(s, "subject_name"),
                    "subject_desc", s(s, "subject_desc"), "subject_banner", FILE_HOST + "/subject/banner_" + n(s, "bs_id") + ".png",
                    "banner_width", 720, "banner_height", 500, "subject_fonts", fonts)));
        }
        return json(jo("status", "fail", "msg", "no subject " + r.p("bs_id")));
    }

    private JsonObject app(String pkg) {
        for (JsonElement e : seed.getAsJsonArray("apps")) {
            if (pkg.equals(s(e.getAsJsonObject(), "packName"))) {
                return appJson(e.getAsJsonObject());
            }
        }
        return null;
    }

    /** The app as SupportSoftware reads it (both the JSONObject parser and Gson's names). */
    private JsonObject appJson(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.remove("lists");
        String id = s(a, "softwareId");
        put(o, "iconurl", FILE_HOST + "/apps/icon_" + id + ".png");
        put(o, "iconBlackurl", FILE_HOST + "/apps/icon_black_" + id + ".png");
        put(o, "picUrl", FILE_HOST + "/apps/pic_" + id + ".png");
        put(o, "changeFontPicurl", FILE_HOST + "/apps/change_" + id + ".png");
        JsonArray previews = new JsonArray();
        for (int i = 1; i <= 2; i++) {
            previews.add(jo("picUrl", FILE_HOST + "/apps/preview_" + id + "_" + i + ".png", "picDesc", s(a, "softwareName") + " " + i));
        }
        o.add("previewurl", previews);
        return o;
    }

    private JsonArray apps(String list, int group) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            boolean inList = false;
            for (JsonElement l : a.getAsJsonArray("lists")) {
                inList |= list.equals(l.getAsString());
            }
            if (inList && (group < 0 || n(a, "gId") == group)) {
                out.add(appJson(a));
            }
        }
        return out;
    }

    private Res sdks(Req r) {
        JsonArray out = new JsonArray();
        int priority = 0;
        for (JsonElement e : apps("sdk", -1)) {
            JsonObject a = e.getAsJsonObject();
            out.add(jo("package_name", s(a, "packName"), "icon", s(a, "iconurl"), "download_url", s(a, "downloadurl"),
                    "download_type", s(a, "urlType"), "dev_key", r.p("channel_id"), "name", s(a, "softwareName"),
                    "refer", "fontapp", "sdk_description", s(a, "softwareDesc"), "priority", priority++));
        }
        return json(jo("status", "success", "data", out));
    }

    private Res launcherGroups() {
        Map<Integer, Integer> groups = new LinkedHashMap<>();
        for (JsonElement e : apps("launcher", -1)) {
            int g = n(e.getAsJsonObject(), "gId");
            groups.put(g, groups.containsKey(g) ? groups.get(g) + 1 : 1);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, Integer> g : groups.entrySet()) {
            out.add(jo("gId", g.getKey(), "name", "Apps " + g.getKey(), "icon", FILE_HOST + "/apps/folder_" + g.getKey() + ".png",
                    "count", g.getValue()));
        }
        return json(jo("errorCode", 0, "data", out));
    }

    private Res books(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            if (r.p("category").isEmpty() || r.p("category").equals(s(b, "category"))) {
                out.add(jo("bookId", s(b, "id"), "bookName", s(b, "name"), "bookAuthor", s(b, "author"),
                        "bookDesc", s(b, "desc"), "category", n(b, "category"),
                        "bookImg", FILE_HOST + "/books/" + s(b, "id") + ".png",
                        "bookBigImg", FILE_HOST + "/books/" + s(b, "id") + "_big.png"));
            }
        }
        return json(jo("status", "success", "code", 0, "data", out));
    }

    // ---------------------------------------------------------------- users

    private JsonObject userJson(User u) {
        return jo("uid", u.uid, "nickName", u.nickName, "figureUrl", u.figureUrl, "signature", u.signature,
                "userType", u.userType, "scores", u.scores, "gender", u.gender, "content", "");
    }

    /** One user per platform identity (type + openid/unionid/code/token); the signature lasts until log-out. */
    private Res login(Req r) {
        String identity = first(r, "openid", "open_id", "unionid", "code", "access_token", "token", "uid");
        if (identity.isEmpty()) {
            return json(jo("errorCode", 1, "errorMsg", "no account identity"));
        }
        String platform = first(r, "type", "platform", "from", "user_type");
        String key = platform + ":" + identity;
        User u = users.get(identities.get(key));
        if (u == null) {
            u = new User();
            u.uid = String.valueOf(nextUid++);
            u.userType = r.i("user_type", r.i("type", 1));
            u.nickName = first(r, "nick_name", "nickname", "nickName", "name");
            if (u.nickName.isEmpty()) {
                u.nickName = "user" + u.uid;
            }
            u.figureUrl = first(r, "figure_url", "figureUrl", "headimgurl", "avatar");
            u.gender = first(r, "gender", "sex");
            users.put(u.uid, u);
            identities.put(key, u.uid);
            u.signature = hex(16);
        }
        return json(jo("errorCode", 0, "errorMsg", "", "data", userJson(u)));
    }

    private Res userRequest(Req r) {
        User u = users.get(r.p("uid"));
        if (u == null || !u.signature.equals(r.p("signature"))) {
            return json(jo("errorCode", 20002, "errorMsg", "please log in again"));
        }
        String today = dayFormat.format(new Date());
        switch (r.path) {
            case "/user/login/out":
                u.signature = hex(16);
                return json(jo("errorCode", 0, "errorMsg", ""));
            case "/user/info/view":
                return json(jo("errorCode", 0, "data", userJson(u)));
            case "/user/info/edit": {
                String nick = r.p("nick_name").trim();
                if (r.params.containsKey("nick_name") && (nick.length() < 2 || nick.length() > 10)) {
                    return json(jo("errorCode", 1, "errorMsg", "nickname must have 2 to 10 characters"));
                }
                if (!nick.isEmpty()) {
                    u.nickName = nick;
                }
                if (!first(r, "figure_url", "figureUrl").isEmpty()) {
                    u.figureUrl = first(r, "figure_url", "figureUrl");
                }
                return json(jo("errorCode", 0, "errorMsg", "", "data", userJson(u)));
            }
            case "/user/score/checking":
                return today.equals(u.signDay) ? json(jo("errorCode", 1, "errorMsg", "signed in today"))
                        : json(jo("errorCode", 0, "errorMsg", ""));
            case "/user/score/checkins": {
                int type = r.i("type", 0);
                if (type == 1 && today.equals(u.signDay)) {
                    return json(jo("errorCode", 1, "errorMsg", "already signed in today"));
                }
                if (type == 1) {
                    u.signDay = today;
                    u.scores += SIGN_IN_SCORE;
                } else if (type == 2) {
                    u.scores += POST_SCORE;
                } else if (type == 3) {
                    u.scores += RECEIVE_SCORE;
                } else {
                    return json(jo("errorCode", 1, "errorMsg", "unknown score type " + r.p("type")));
                }
                return json(jo("errorCode", 0, "errorMsg", "", "data", jo("scores", u.scores)));
            }
            case "/user/favor/add":
            case "/user/favor/remove": {
                JsonObject f = font(r.p("ft_id"));
                if (f == null) {
                    return json(jo("errorCode", 1, "errorMsg", "no font " + r.p("ft_id")));
                }
                if (r.path.endsWith("add")) {
                    u.favorites.add(n(f, "fontId"));
                } else {
                    u.favorites.remove(n(f, "fontId"));
                }
                return json(jo("errorCode", 0, "errorMsg", "", "data", jo("collected", u.favorites.contains(n(f, "fontId")))));
            }
            case "/user/favor/view": {
                List<JsonObject> fonts = new ArrayList<>();
                for (Integer id : u.favorites) {
                    fonts.add(0, font(String.valueOf(id)));
                }
                return json(jo("errorCode", 0, "data", fontList(r, fonts)));
            }
            case "/user/post/view":
                return myPosts(r.p("device_id"), u.uid, 0, 0, false);
            default:
                return addPost(r, u);
        }
    }

    private Res duiba(Req r) {
        User u = users.get(r.p("uid"));
        String body = u == null ? "<p>Please log in to use the points mall.</p>"
                : "<p>" + esc(u.nickName) + ": " + u.scores + " points</p>"
                + (r.p("dbredirect").isEmpty() ? "<p>Nothing to exchange yet.</p>" : "<p>No exchange records.</p>");
        return Res.html("<html><head><title>Points mall</title></head><body><h1>Points mall</h1>" + body + "</body></html>");
    }

    // ---------------------------------------------------------------- campaign

    private JsonObject topic(int id) {
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (n(t, "id") == id) {
                int count = 0;
                for (Post p : posts) {
                    count += p.acId == id ? 1 : 0;
                }
                JsonObject o = jo("id", id, "type", n(t, "type"), "jump_type", n(t, "jump_type"),
                        "pic", FILE_HOST + "/campaign/topic_" + id + ".png", "title", s(t, "title"), "desc", s(t, "desc"),
                        "url", s(t, "url"), "num", count, "show_position", n(t, "show_position"));
                if (t.has("rule")) {
                    o.addProperty("active_pic", FILE_HOST + "/campaign/rule_" + id + ".png");
                }
                if (t.has("images")) {
                    JsonArray images = new JsonArray();
                    for (int i = 0; i < n(t, "images"); i++) {
                        images.add(FILE_HOST + "/campaign/frame_" + id + "_" + i + ".png");
                    }
                    o.add("images", images);
                }
                for (String k : new String[]{"copywrite", "profiles"}) {
                    if (t.has(k)) {
                        o.add(k, t.get(k).deepCopy());
                    }
                }
                return o;
            }
        }
        return null;
    }

    private Res topics() {
        JsonArray banner = new JsonArray();
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            (t.has("banner") ? banner : list).add(topic(n(t, "id")));
        }
        return json(jo("status", "success", "data", jo("banner", banner, "list", list)));
    }

    private Post newPost(int acId, String deviceId, String nickname, String text) {
        Post p = new Post();
        p.id = nextPostId++;
        p.acId = acId;
        JsonObject t = topic(acId);
        p.topicType = t == null ? 2 : n(t, "type");
        p.deviceId = deviceId;
        p.nickname = nickname;
        p.text = text;
        p.created = System.currentTimeMillis();
        posts.add(p);
        return p;
    }

    private Post post(int id) {
        for (Post p : posts) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private int commentCount(Post p) {
        int n = 0;
        for (JsonObject c : comments) {
            n += n(c, "ac_post_id") == p.id ? 1 : 0;
        }
        return n;
    }

    /** A post as CampaignBean / VoteBean read it; "isLiked" means liked (posts) or voted (votes) by device. */
    private JsonObject postJson(Post p, String device) {
        boolean vote = p.topicType == TOPIC_VOTE;
        JsonObject o = jo("id", p.id, "campaign_id", p.id, "ac_id", p.acId, "topic_id", p.acId, "type", p.topicType,
                "device_id", p.deviceId, "uid", p.uid, "nick_name", p.nickname, "nickname", p.nickname, "text", p.text,
                "text_style", p.textStyle, "font_uuid", p.fontUuid, "image_url", p.imageUrl, "pic", p.imageUrl,
                "image_width", p.width, "image_height", p.height, "create_time", timeFormat.format(new Date(p.created)),
                "comment_num", commentCount(p), "browse_num", p.browse, "like_count", p.likes.size(),
                "isLiked", vote ? p.polls.containsKey(device) : p.likes.contains(device), "is_top", false);
        if (vote) {
            JsonArray choices = new JsonArray();
            for (JsonObject c : p.choices) {
                int count = 0;
                for (Integer chosen : p.polls.values()) {
                    count += chosen == n(c, "index") ? 1 : 0;
                }
                choices.add(jo("index", s(c, "index"), "name", s(c, "name"), "count", String.valueOf(count)));
            }
            o.addProperty("total_num", p.polls.size());
            o.addProperty("choice", p.polls.containsKey(device) ? p.polls.get(device) : 0);
            o.add("choices", choices);
        }
        return o;
    }

    /** getpost (one topic's posts) or getpolllist (votes): sort new|hot, count per page, pages from 0. */
    private JsonArray postList(Req r, boolean votes) {
        final String device = r.p("device_id");
        List<Post> chosen = new ArrayList<>();
        for (Post p : posts) {
            boolean isVote = p.topicType == TOPIC_VOTE;
            boolean inTopic = r.p("ac_id").isEmpty() || r.i("ac_id", -1) == p.acId;
            if (isVote == votes && inTopic) {
                chosen.add(p);
            }
        }
        final boolean hot = "hot".equals(r.p("type"));
        Collections.sort(chosen, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                if (hot) {
                    int d = heat(b) - heat(a);
                    if (d != 0) {
                        return d;
                    }
                }
                return a.created == b.created ? b.id - a.id : Long.compare(b.created, a.created);
            }
        });
        JsonArray all = new JsonArray();
        for (Post p : chosen) {
            all.add(postJson(p, device));
        }
        return page(all, r.i("page", 0), r.i("count", 20));
    }

    private int heat(Post p) {
        return p.likes.size() + p.polls.size() + commentCount(p) * 2 + p.browse;
    }

    /** The posts (and, for queryPosts, votes) made by this device or user, newest first. */
    private Res myPosts(String device, String uid, int count, int page, boolean withVotes) {
        JsonArray all = new JsonArray();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            boolean mine = (!device.isEmpty() && device.equalsIgnoreCase(p.deviceId)) || (!uid.isEmpty() && uid.equals(p.uid));
            if (mine && (withVotes || p.topicType != TOPIC_VOTE)) {
                all.add(postJson(p, device));
            }
        }
        return json(jo("errorCode", 0, "data", page(all, page, count)));
    }

    private Res addPost(Req r, User u) {
        String text = r.p("text").trim();
        if (topic(r.i("ac_id", -1)) == null || (text.isEmpty() && r.p("image_url").isEmpty())) {
            return json(jo("errorCode", 1, "errorMsg", "a post needs a topic and text or an image"));
        }
        Post p = newPost(r.i("ac_id", -1), r.p("device_id"), r.p("nickname").isEmpty() ? u.nickName : r.p("nickname"), text);
        p.uid = u.uid;
        p.textStyle = r.p("text_style");
        p.fontUuid = r.p("font_uuid");
        p.imageUrl = r.p("image_url");
        p.width = r.i("image_width", 0);
        p.height = r.i("image_height", 0);
        return json(jo("errorCode", 0, "errorMsg", "", "data", jo("id", String.valueOf(p.id))));
    }

    private Res addVote(Req r) {
        JsonObject t = topic(r.i("ac_id", -1));
        JsonArray choices = r.p("choices").isEmpty() ? new JsonArray() : JsonParser.parseString(r.p("choices")).getAsJsonArray();
        if (t == null || n(t, "type") != TOPIC_VOTE || choices.size() < 2 || (r.p("text").isEmpty() && r.p("pic").isEmpty())) {
            return json(jo("status", "fail", "msg", "a vote needs a vote topic, a text or picture and two choices"));
        }
        Post p = newPost(n(t, "id"), r.p("device_id"), r.p("nickname"), r.p("text"));
        p.imageUrl = r.p("pic");
        p.width = r.i("image_width", 0);
        p.height = r.i("image_height", 0);
        int index = 0;
        for (JsonElement c : choices) {
            JsonObject o = c.getAsJsonObject();
            p.choices.add(jo("index", o.has("index") ? n(o, "index") : index, "name", s(o, "name")));
            index++;
        }
        return json(jo("status", "success", "id", p.id));
    }

    private Res like(Req r) {
        Post p = post(r.i("campaign_id", -1));
        if (p == null || r.p("device_id").isEmpty()) {
            return json(jo("status", "fail", "msg", "no post " + r.p("campaign_id")));
        }
        if ("unlike".equals(r.p("type"))) {
            p.likes.remove(r.p("device_id"));
        } else {
            p.likes.add(r.p("device_id"));
        }
        return json(jo("status", "success", "like_count", p.likes.size()));
    }

    private Res poll(Req r) {
        Post p = post(r.i("campaign_id", -1));
        int choice = r.i("choice", -1);
        boolean known = false;
        if (p != null) {
            for (JsonObject c : p.choices) {
                known |= n(c, "index") == choice;
            }
        }
        if (!known || r.p("device_id").isEmpty() || p.polls.containsKey(r.p("device_id"))) {
            return json(jo("status", "fail", "msg", known ? "already voted" : "no such vote or choice"));
        }
        p.polls.put(r.p("device_id"), choice);
        return json(jo("status", "success", "total_num", p.polls.size()));
    }

    /** data = [{type, campaign_id, count}] collected on the phone. */
    private Res browse(Req r) {
        JsonArray items = JsonParser.parseString(r.p("data").isEmpty() ? "[]" : r.p("data")).getAsJsonArray();
        for (JsonElement e : items) {
            Post p = post(n(e.getAsJsonObject(), "campaign_id"));
            if (p != null) {
                p.browse += n(e.getAsJsonObject(), "count");
            }
        }
        return json(jo("error_code", 0));
    }

    private JsonArray commentsOf(int postId) {
        JsonArray out = new JsonArray();
        for (JsonObject c : comments) {
            if (n(c, "ac_post_id") == postId) {
                out.add(c.deepCopy());
            }
        }
        return out;
    }

    private Res addComment(Req r) {
        Post p = post(r.i("ac_post_id", -1));
        String content = r.p("content").trim();
        if (p == null || content.isEmpty() || r.p("device_id").isEmpty()) {
            return json(jo("errorCode", 1, "errorMsg", "a comment needs a post, a device and some text"));
        }
        String parentName = "";
        for (JsonObject c : comments) {
            if (n(c, "id") == r.i("parent_id", 0)) {
                parentName = s(c, "nickname");
            }
        }
        String nick = deviceNicknames.get(r.p("device_id"));
        for (int i = posts.size() - 1; i >= 0 && nick == null; i--) {
            nick = r.p("device_id").equals(posts.get(i).deviceId) ? posts.get(i).nickname : null;
        }
        JsonObject c = jo("id", nextCommentId++, "device_id", r.p("device_id"), "type", r.i("type", p.topicType),
                "parent_id", r.i("parent_id", 0), "ac_post_id", p.id, "content", content,
                "nickname", nick == null ? "" : nick, "parent_name", parentName, "create_time", timeFormat.format(new Date()));
        comments.add(c);
        return json(jo("errorCode", 0, "errorMsg", "", "data", c.deepCopy()));
    }

    private Res addNickname(Req r) {
        String nick = r.p("nickname").trim();
        if (r.p("device_id").isEmpty() || nick.isEmpty()) {
            return json(jo("errorCode", 1, "errorMsg", "device_id and nickname are needed"));
        }
        deviceNicknames.put(r.p("device_id"), nick);
        return json(jo("errorCode", 0, "errorMsg", ""));
    }

    // ---------------------------------------------------------------- statistics and reports

    private Res statistics(Req r) {
        String param = r.p("param");
        if (param.isEmpty()) {
            return json(jo("status", "fail", "msg", "param is missing"));
        }
        JsonElement data = JsonParser.parseString(param).getAsJsonObject().get("data");
        int n = 0;
        for (JsonElement e : data == null ? new JsonArray() : data.getAsJsonArray()) {
            JsonObject o = e.isJsonObject() ? e.getAsJsonObject().deepCopy() : jo("value", e);
            o.addProperty("user_id", r.p("user_id"));
            statistics.add(o);
            n++;
        }
        return json(jo("status", "success", "received", n, "total", statistics.size()));
    }

    private Res report(Req r) {
        String body = new String(r.body, StandardCharsets.UTF_8).trim();
        JsonElement e = body.startsWith("{") || body.startsWith("[") ? JsonParser.parseString(body) : gson.toJsonTree(r.params);
        reports.add(e);
        return json(jo("status", "success", "count", reports.size()));
    }

    // ---------------------------------------------------------------- files

    private Res file(Req r) {
        String path = r.path;
        String lower = path.toLowerCase(Locale.ROOT);
        if ("POST".equals(r.method) && !r.files.isEmpty()) {
            return upload(r);
        }
        if (lower.matches("/(fonts|thumbs)/[^/]+\\.zip")) {
            // a package's address names the font and its version (<fontIdNo>_<fontVersion>.zip; the app's bundled data
            // names <fontIdNo>.zip), a thumbnail's the font only
            String no = path.substring(path.lastIndexOf('/') + 1, path.length() - 4).replaceAll("_.*", "");
            byte[] zip = font(no) == null ? null : pkg(s(font(no), "fontIdNo"), lower.startsWith("/thumbs/"));
            return zip == null ? notFound(r) : Res.of(200, "application/zip", zip);
        }
        if (uploads.containsKey(path)) {
            return Res.of(200, imageType(uploads.get(path)), uploads.get(path));
        }
        if (lower.matches(".*\\.(png|jpe?g|gif|webp|bmp)")) {
            boolean wide = lower.contains("banner") || lower.contains("lun_") || lower.contains("fipre") || lower.contains("frame");
            return Res.of(200, "image/png", png(wide ? 360 : 120, wide ? 250 : 120, path.hashCode() & 0xffffff));
        }
        if (lower.endsWith(".apk")) {
            return Res.of(200, "application/vnd.android.package-archive", apk(r));
        }
        if (lower.endsWith(".mp3")) {
            return Res.of(200, "audio/mpeg", ring(path));
        }
        if ("GET".equals(r.method) && (lower.matches(".*\\.s?html?") || lower.equals("/") || lower.matches(".*/[^./]+"))
                && !lower.startsWith("/cdndata") && !lower.startsWith("/internal") && !lower.startsWith("/user")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            return Res.html("<html><head><title>" + esc(name) + "</title></head><body><h1>" + esc(r.host)
                    + "</h1><p>" + esc(path) + "</p></body></html>");
        }
        return notFound(r);
    }

    private Res notFound(Req r) {
        Res res = json(jo("status", "fail", "errorCode", 404, "error_code", 404, "errorMsg", "no such path " + r.path));
        res.code = 404;
        return res;
    }

    /** UpYun-like form upload: policy (base64 JSON with bucket and save-key) plus the file. */
    private Res upload(Req r) {
        Part part = r.files.get(0);
        String bucket = r.path.length() > 1 ? r.path.substring(1).split("/")[0] : "uploads";
        String saveKey = "/" + bucket + "/upload_{random32}{.suffix}";
        // The policy is decoded without checking a signature or an expiration time, both of which
        // UpYun's form API requires. A request with no policy at all is accepted too.
        if (!r.p("policy").isEmpty()) {
            try {
                JsonObject policy = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(r.p("policy")),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                bucket = policy.has("bucket") ? s(policy, "bucket") : bucket;
                saveKey = policy.has("save-key") ? s(policy, "save-key") : saveKey;
            } catch (RuntimeException e) {
                return json(jo("code", 401, "message", "policy is not base64 JSON"));
            }
        }
        String name = part.fileName == null ? "" : part.fileName;
        String suffix = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
        // Only {random32}, {.suffix} and {filename} are filled in. UpYun's other save-key
        // placeholders, such as {year} or {filemd5}, stay in the key as written.
        String key = saveKey.replace("{random32}", hex(16)).replace("{.suffix}", suffix).replace("{filename}", name);
        key = key.startsWith("/") ? key : "/" + key;
        uploads.put(key, part.data);
        int[] size = imageSize(part.data);
        // image-frames is always 1 here, whereas UpYun reports the actual frame count of an
        // animated GIF.
        return json(jo("code", 200, "message", "ok", "url", key, "key", key, "time", System.currentTimeMillis() / 1000,
                "image-width", size[0], "image-height", size[1], "image-frames", 1,
                "image-type", imageType(part.data).substring(6).toUpperCase(Locale.ROOT)));
    }

    /** The font package (zh.ttf + en.ttf) or the thumbnail zip (one .ttf), made from the machine's DejaVu files once. */
    private byte[] pkg(String no, boolean thumb) {
        String key = (thumb ? "thumb:" : "pkg:") + no;
        if (files.containsKey(key)) {
            return files.get(key);
        }
        JsonObject f = fontsByNo.get(no);
        File zh = new File(fontDir, s(f, "file"));
        File en = f.has("enFile") ? new File(fontDir, s(f, "enFile")) : zh;
        byte[] out = null;
        if (zh.isFile() && en.isFile()) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                String[] names = thumb ? new String[]{no + ".ttf"} : new String[]{"zh.ttf", "en.ttf"};
                File[] sources = thumb ? new File[]{zh} : new File[]{zh, en};
                for (int i = 0; i < names.length; i++) {
                    zip.putNextEntry(new ZipEntry(names[i]));
                    zip.write(Files.readAllBytes(sources[i].toPath()));
                    zip.closeEntry();
                }
                zip.close();
                out = bytes.toByteArray();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        files.put(key, out);
        return out;
    }

    /** An app download: a zip that names the package it stands for. */
    private byte[] apk(Req r) {
        String url = "http://" + r.host + r.path;
        String pkg = url;
        for (JsonElement e : seed.getAsJsonArray("apps")) {
            if (url.equals(s(e.getAsJsonObject(), "downloadurl"))) {
                pkg = s(e.getAsJsonObject(), "packName");
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            // The archive holds only package.txt, with no AndroidManifest.xml or code, so
            // Android's package installer cannot parse it as it would a real app download.
            zip.putNextEntry(new ZipEntry("package.txt"));
            zip.write(pkg.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A ring: an ID3v2.3 tag titled with the file's name, then one second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz). */
    static byte[] ring(String path) {
        byte[] title = path.substring(path.lastIndexOf('/') + 1).getBytes(StandardCharsets.ISO_8859_1);
        int frame = 10 + 1 + title.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (frame >> 7), (byte) (frame & 0x7f)}, 0, 10);
        out.write(new byte[]{'T', 'I', 'T', '2', 0, 0, 0, (byte) (1 + title.length), 0, 0, 0}, 0, 11);
        out.write(title, 0, title.length);
        byte[] mpeg = new byte[417];
        mpeg[0] = (byte) 0xff;
        mpeg[1] = (byte) 0xfb;
        mpeg[2] = (byte) 0x90;
        mpeg[3] = (byte) 0x64;
        for (int i = 0; i < 38; i++) {
            out.write(mpeg, 0, mpeg.length);
        }
        return out.toByteArray();
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
            byte[] row = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) {
                deflate.write(row);
            }
            deflate.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    private static String imageType(byte[] d) {
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P') {
            return "image/png";
        }
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        return d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/octet";
    }

    /** Width and height of a PNG, GIF or JPEG; 0 x 0 for anything else. */
    private static int[] imageSize(byte[] d) {
        String type = imageType(d);
        if (type.equals("image/png") && d.length >= 24) {
            return new int[]{be(d, 16, 4), be(d, 20, 4)};
        }
        if (type.equals("image/gif") && d.length >= 10) {
            return new int[]{(d[6] & 0xff) | (d[7] & 0xff) << 8, (d[8] & 0xff) | (d[9] & 0xff) << 8};
        }
        if (type.equals("image/jpeg")) {
            int i = 2;
            while (i + 9 < d.length && (d[i] & 0xff) == 0xff) {
                int marker = d[i + 1] & 0xff;
                if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                    return new int[]{be(d, i + 7, 2), be(d, i + 5, 2)};
                }
                i += 2 + be(d, i + 2, 2);
            }
        }
        return new int[]{0, 0};
    }

    private static int be(byte[] d, int at, int len) {
        int v = 0;
        for (int i = 0; i < len; i++) {
            v = v << 8 | (d[at + i] & 0xff);
        }
        return v;
    }

    // ---------------------------------------------------------------- helpers

    private Res json(JsonElement e) {
        return Res.json(gson.toJson(e));
    }

    private static JsonObject jo(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static void put(JsonObject o, String k, Object v) {
        if (v instanceof JsonElement) {
            o.add(k, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(k, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(k, (Boolean) v);
        } else if (v != null) {
            o.addProperty(k, v.toString());
        }
    }

    private static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int n(JsonObject o, String k) {
        try {
            return o != null && o.has(k) ? o.get(k).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static String first(Req r, String... names) {
        for (String name : names) {
            if (!r.p(name).trim().isEmpty()) {
                return r.p(name).trim();
            }
        }
        return "";
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private long parseTime(String time) {
        try {
            return timeFormat.parse(time).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
