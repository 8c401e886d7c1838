package server;

// Stand-in for the app's back-end at http://<ip>/<name> (HttpUtils.getURL, "ip" setting), which can't be had.
// POST form-urlencoded UTF-8, JSON replies {type, mess, ...}; state in memory, seeded from server/seed.json.
// Also serves the APK named by loadAppVersion's app_url (GET /download/<file>).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Server {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE = 10;

    private final HttpServer http;
    private final Map<String, Object> seed;
    private final Map<String, Map<String, Object>> units = new HashMap<>(), users = new LinkedHashMap<>(),
            offices = new HashMap<>(), buckets = new LinkedHashMap<>(), tokens = new HashMap<>();
    private final Map<String, Bag> bags = new LinkedHashMap<>();
    private final List<Rec> regs = new ArrayList<>(), ins = new ArrayList<>(), outs = new ArrayList<>();
    private int seq;

    /** A waste bag and where it stands. */
    private static final class Bag {
        String code, type, state, unit, holder, office, regMan, regDate, tfMan, bucket, inDate;
        BigDecimal weight, inWeight;
        Rec reg;
    }

    /** A registration, in-stock or out-stock record. */
    private static final class Rec {
        int id, bucketNum;
        String unit, man, connect, time, arrive, leave, office, org;
        BigDecimal w;
        Object unus;
        final List<Bag> bags = new ArrayList<>();
    }

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String type;

        Fail(String type, String mess) {
            super(mess);
            this.type = type;
        }

        Fail(String mess) {
            this("01", mess);
        }
    }

    @SuppressWarnings("unchecked")
    private Server(int port) throws IOException {
        String text;
        try (InputStream in = Server.class.getResourceAsStream("/server/seed.json")) {
            text = in != null ? new String(in.readAllBytes(), UTF_8)
                    : Files.readString(new File("stubs/server/resources/server/seed.json").toPath());
        }
        seed = (Map<String, Object>) Json.parse(text);
        load("units", units);
        load("users", users);
        load("offices", offices);
        load("buckets", buckets);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    @SuppressWarnings("unchecked")
    private void load(String key, Map<String, Map<String, Object>> into) {
        for (Object o : (List<Object>) seed.get(key)) into.put(str(((Map<String, Object>) o).get("uid")), (Map<String, Object>) o);
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port). */
    public static Server start(int port) throws IOException {
        return new Server(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + getPort();
        byte[] out;
        int status = 200;
        String ctype = "application/json;charset=UTF-8";
        if (name.startsWith("download/")) {
            File apk = new File(str(version().get("apk")));
            if (apk.isFile() && name.equals("download/" + apk.getName())) {
                out = Files.readAllBytes(apk.toPath());
                ctype = "application/vnd.android.package-archive";
            } else {
                out = new byte[0];
                status = 404;
            }
        } else {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            Map<String, Object> r;
            synchronized (this) {
                try {
                    r = call(name, p, host);
                } catch (Fail f) {
                    r = obj("type", f.type, "mess", f.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    r = obj("type", "01", "mess", "请求数据有误");
                }
            }
            if (r == null) {
                status = 404;
                r = obj("type", "01", "mess", "接口不存在");
            }
            out = Json.write(r).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", ctype);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) p.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
    }

    private Map<String, Object> call(String name, Map<String, String> p, String host) {
        if (name.equals("appLogin")) return login(p, host);
        if (name.equals("loadAppVersion")) return appVersion(p, host);
        Map<String, Object> me = tokens.get(p.get("tokenId"));
        if (me == null) throw new Fail("02", "登录已失效，请重新登录");
        String unit = str(me.get("unit"));
        switch (name) {
            case "appIndex": return ok(index(unit));
            case "getUserInfo": return ok(person(unit, p));
            case "getDeptInfo": return ok(dept(unit, req(p, "dept_qrcode")));
            case "getBucketInfo": return ok(bucketInfo(unit, req(p, "bucket_qrcode")));
            case "getMwDetails": return ok(obj("mw_info", info(bag(req(p, "mw_qrcode"))), "unus_list", new ArrayList<>()));
            case "mwCheckIn": return checkIn(me, data(p));
            case "getTransferInfo": return transferInfo(unit, p);
            case "getTransferInfoPad": return ok(transferInfoPad(unit));
            case "mwTransfer": return transfer(unit, data(p));
            case "getInStockInfo": return ok(inStockInfo(req(p, "tf_manid")));
            case "mwInStock": return inStock(me, req(p, "tf_manid"), data(p));
            case "mwInStockAmend": return inStock(me, null, data(p));
            case "getOutStockInfo": return ok(outStockInfo(unit));
            case "mwOutStock": return outStock(me, data(p), false);
            case "getGrassRootsOutStockInfo": return ok(grassRootsInfo(unit));
            case "grassRootsMwOutStock": return outStock(me, data(p), true);
            case "mwEachStageList": return stageList(unit, p);
            case "mwRegHisList": return list(page(p, regs, unit).stream().map(this::regRow));
            case "mwInstockHisList": return list(page(p, ins, unit).stream().map(this::inRow));
            case "mwOutstockHisList": return list(page(p, outs, unit).stream().map(this::outRow));
            case "mwHisDeatil": return detail(unit, p);
            default: return null;
        }
    }

    // ---- login, version, index, people, places ----

    private Map<String, Object> login(Map<String, String> p, String host) {
        String type = req(p, "loginType");
        Map<String, Object> u;
        if (type.equals("01")) {
            String no = req(p, "userNo"), pw = req(p, "password");
            u = users.values().stream().filter(x -> no.equals(x.get("userNo"))).findFirst().orElse(null);
            if (u == null || !pw.equalsIgnoreCase(str(u.get("password")))) throw new Fail("账号或密码错误");
        } else if (type.equals("03")) {
            u = users.get(req(p, "qrcode"));
            if (u == null) throw new Fail("人员不存在");
        } else {
            throw new Fail("登录方式错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        Map<String, Object> unit = units.get(str(u.get("unit")));
        Map<String, Object> d = new LinkedHashMap<>(u);
        d.remove("password");
        d.remove("unit");
        d.putIfAbsent("photoPath", "");
        d.put("tokenId", token);
        d.put("traceabilityH5Link", "http://" + host + seed.get("h5Path"));
        for (String k : new String[]{"ifDirectRecovery", "hasTrolley", "mwBucketStw", "trolleyStw", "weightThresholdValue"}) d.put(k, unit.get(k));
        Map<String, Object> ts = new LinkedHashMap<>();
        for (String k : new String[]{"uid", "rid", "unitname", "unitSimpname", "unitCode", "unitNature", "hasQrcode", "inbucketType"}) ts.put(k, unit.get(k));
        d.put("tsUnit", ts);
        return ok(d);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> version() {
        return (Map<String, Object>) seed.get("version");
    }

    private Map<String, Object> appVersion(Map<String, String> p, String host) {
        Map<String, Object> v = version();
        if (!req(p, "app_no").equals(v.get("app_no"))) throw new Fail("应用不存在");
        return obj("type", "00", "mess", "成功", "app_version", v.get("app_version"),
                "app_url", "http://" + host + "/download/" + new File(str(v.get("apk"))).getName(),
                "publish_date", v.get("publish_date"), "app_log", v.get("app_log"), "if_compel_update", v.get("if_compel_update"));
    }

    private Map<String, Object> index(String unit) {
        List<Bag> mine = bags.values().stream().filter(b -> unit.equals(b.holder)).collect(Collectors.toList());
        List<Bag> s1 = of(mine, "1"), s6 = of(mine, "6"), s3 = of(mine, "3");
        return obj("finish_today", String.valueOf(s1.size()), "finish_week", String.valueOf(s6.size()),
                "finish_month", String.valueOf(s3.size()), "instock_weight", num(sum(s6)).toPlainString(),
                "outstock_weight", num(sum(s3)).toPlainString());
    }

    private Map<String, Object> user(String uid, String mess) {
        Map<String, Object> u = users.get(uid);
        if (u == null) throw new Fail(mess);
        return u;
    }

    private Map<String, Object> person(String unit, Map<String, String> p) {
        Map<String, Object> u = user(req(p, "person_qrcode"), "人员不存在");
        String type = p.get("user_type");
        if (type != null && !type.isEmpty()) {
            if (!type.equals(u.get("userType"))) throw new Fail("3".equals(type) ? "该人员不是医废回收人员" : "人员类型不符");
        } else if (!"1".equals(p.get("select_range")) && !unit.equals(u.get("unit"))) {
            throw new Fail("非本单位人员");
        }
        return obj("uid", u.get("uid"), "userName", u.get("userName"), "userType", u.get("userType"),
                "userTypeName", u.get("userTypeName"), "phoneNo", u.get("phoneNo"), "unitname", units.get(str(u.get("unit"))).get("unitname"));
    }

    private Map<String, Object> office(String unit, String uid) {
        Map<String, Object> o = offices.get(uid);
        if (o == null || !unit.equals(o.get("unit"))) throw new Fail("科室不存在");
        return o;
    }

    private Map<String, Object> dept(String unit, String uid) {
        Map<String, Object> o = office(unit, uid);
        return obj("uid", uid, "officename", o.get("officename"), "officecode", o.get("officecode"), "org_code", units.get(unit).get("unitCode"));
    }

    private Map<String, Object> bucket(String unit, String uid) {
        Map<String, Object> b = buckets.get(uid);
        if (b == null || !unit.equals(b.get("unit"))) throw new Fail("医废桶不存在");
        return b;
    }

    private List<Bag> inBucket(String uid) {
        return bags.values().stream().filter(b -> b.state.equals("3") && uid.equals(b.bucket)).collect(Collectors.toList());
    }

    private Map<String, Object> bucketInfo(String unit, String uid) {
        Map<String, Object> b = bucket(unit, uid);
        List<Bag> in = inBucket(uid);
        return obj("bucket_uid", uid, "bucket_name", b.get("name"), "id", uid, "reg_type_code", in.isEmpty() ? "" : in.get(0).type,
                "in_total_num", in.size(), "in_total_w", num(sum(in)));
    }

    // ---- bags ----

    private Bag bag(String code) {
        Bag b = bags.get(code);
        if (b == null) throw new Fail("医废不存在");
        return b;
    }

    private Map<String, Object> info(Bag b) {
        Map<String, Object> o = offices.get(b.office), u = units.get(b.unit), reg = users.get(b.regMan), join = users.get(b.reg.connect);
        return obj("mw_code", b.code, "states", b.state, "reg_type_code", b.type, "reg_type_name", typeName(b.type),
                "reg_weight", num(b.weight), "mw_source", o == null ? "2" : "1",
                "reg_office_name", o == null ? "" : o.get("officename"), "reg_office_uid", o == null ? "" : b.office,
                "pro_org_name", u.get("unitname"), "pro_org_code", u.get("unitCode"), "reg_org_id", u.get("rid"),
                "reg_man_uid", b.regMan, "reg_man_name", field(reg, "userName"), "reg_man_phone", field(reg, "phoneNo"),
                "reg_rid", reg == null ? 0 : reg.get("rid"), "join_man_uid", b.reg.connect == null ? "" : b.reg.connect,
                "join_man_name", field(join, "userName"), "join_man_phone", field(join, "phoneNo"),
                "reg_date", b.regDate, "reg_arrive_time", b.reg.arrive, "reg_leave_time", b.reg.leave,
                "inbucket_date", b.inDate == null ? "" : b.inDate, "tr_id", b.reg.id);
    }

    private Map<String, Object> checkIn(Map<String, Object> me, Map<String, Object> d) {
        String unit = str(me.get("unit")), office = str(d.get("reg_office_uid")), join = str(d.get("join_man_uid"));
        if (!office.isEmpty()) office(unit, office);
        if (!join.isEmpty()) user(join, "交接人员不存在");
        List<Object> list = list(d, "mw_list");
        if (list.isEmpty()) throw new Fail("请先添加医废");
        Map<String, Object> u = units.get(unit);
        boolean direct = "01".equals(u.get("unitNature")) && "1".equals(u.get("ifDirectRecovery"));
        Rec r = rec(unit, me, join.isEmpty() ? null : join, now());
        r.arrive = str(d.get("reg_arrive_time"));
        r.leave = str(d.get("reg_leave_time"));
        r.office = office.isEmpty() ? null : office;
        for (Object o : list) {
            Map<String, Object> m = map(o);
            Bag b = new Bag();
            b.code = str(m.get("mw_code"));
            b.type = str(m.get("reg_type_code"));
            b.weight = dec(m.get("reg_weight"));
            if (b.code.isEmpty()) throw new Fail("缺少医废码");
            if (bags.containsKey(b.code) || r.bags.stream().anyMatch(x -> x.code.equals(b.code))) throw new Fail("医废码" + b.code + "已被使用");
            if (typeName(b.type).isEmpty()) throw new Fail("医废" + b.code + "类型错误");
            if (b.weight == null || b.weight.signum() <= 0) throw new Fail("医废" + b.code + "重量错误");
            b.state = direct ? "3" : "1";
            b.unit = b.holder = unit;
            b.office = r.office;
            b.regMan = str(me.get("uid"));
            b.regDate = m.get("reg_date") == null ? r.time : str(m.get("reg_date"));
            b.reg = r;
            r.bags.add(b);
        }
        r.bags.forEach(b -> bags.put(b.code, b));
        r.w = sum(r.bags);
        r.id = ++seq;
        regs.add(r);
        return done("登记成功");
    }

    // ---- transfer ----

    private Map<String, Object> transferInfo(String unit, Map<String, String> p) {
        String dept = p.get("dept_qrcode"), person = p.get("person_qrcode");
        String name;
        Predicate<Bag> which;
        if (dept != null && !dept.isEmpty()) {
            name = str(office(unit, dept).get("officename"));
            which = b -> dept.equals(b.office);
        } else {
            String org = str(user(req(p, "person_qrcode"), "人员不存在").get("unit"));
            name = str(units.get(org).get("unitname"));
            which = b -> org.equals(b.unit);
        }
        List<Bag> list = bags.values().stream().filter(b -> b.state.equals("1") && which.test(b)).collect(Collectors.toList());
        List<Object> tf = new ArrayList<>();
        byType(list).forEach((t, bs) -> tf.add(obj("tf_type_code", t, "tf_type_name", typeName(t), "tf_num_sum", String.valueOf(bs.size()),
                "tf_weight_sum", num(sum(bs)).toPlainString(), "mw_list", codes(bs))));
        return ok(obj("dept_name", name, "tf_num_sum", String.valueOf(list.size()), "tf_weight_sum", num(sum(list)).toPlainString(), "tf_list", tf));
    }

    private List<Object> codes(List<Bag> bs) {
        return bs.stream().map(b -> obj("mw_code", b.code, "mw_weight", num(b.weight).toPlainString())).collect(Collectors.toList());
    }

    private Map<String, Object> transferInfoPad(String unit) {
        List<Bag> list = bags.values().stream().filter(b -> b.state.equals("1") && unit.equals(b.holder)).collect(Collectors.toList());
        List<Object> tf = new ArrayList<>(), off = new ArrayList<>();
        byType(list).forEach((t, bs) -> tf.add(obj("tf_type_code", t, "tf_type_name", typeName(t), "tf_num_sum", bs.size(), "tf_weight_sum", num(sum(bs)))));
        list.stream().collect(Collectors.groupingBy(this::place, TreeMap::new, Collectors.toList())).forEach((n, bs) ->
                off.add(obj("dept_name", n, "tf_num_sum", String.valueOf(bs.size()), "tf_weight_sum", num(sum(bs)).toPlainString(), "isExternal", "1")));
        return obj("tf_num_sum", list.size(), "tf_weight_sum", num(sum(list)), "mw_list", codes(list), "tf_list", tf, "tf_offlist", off);
    }

    private Map<String, Object> transfer(String unit, Map<String, Object> d) {
        String man = str(d.get("tf_manid")), connect = str(d.get("tf_connect_manid"));
        user(man, "转运人员不存在");
        if (!connect.isEmpty()) user(connect, "交接人员不存在");
        Set<Bag> list = new LinkedHashSet<>();
        for (Object o : list(d, "mw_list")) {
            Bag b = bag(str(map(o).get("mw_code")));
            if (!b.state.equals("1")) throw new Fail("医废" + b.code + "不是待转运状态");
            list.add(b);
        }
        if (list.isEmpty()) throw new Fail("暂无转运医废");
        for (Bag b : list) {
            b.state = "6";
            b.tfMan = man;
            b.holder = unit;
        }
        return done("转运成功");
    }

    // ---- in-stock ----

    private Map<String, Object> inStockInfo(String man) {
        user(man, "人员不存在");
        List<Bag> list = bags.values().stream().filter(b -> b.state.equals("6") && man.equals(b.tfMan)).collect(Collectors.toList());
        if (list.isEmpty()) throw new Fail("该人员暂无待入库医废");
        List<Object> types = new ArrayList<>(), offs = new ArrayList<>(), codes = new ArrayList<>();
        byType(list).forEach((t, bs) -> types.add(obj("reg_type_code", t, "reg_type_name", typeName(t), "reg_num_sum", String.valueOf(bs.size()),
                "reg_weight_sum", num(sum(bs)).toPlainString())));
        list.stream().collect(Collectors.groupingBy(this::place, TreeMap::new, Collectors.toList())).forEach((n, bs) ->
                offs.add(obj("reg_office_name", n, "reg_num_sum", bs.size(), "reg_weight_sum", num(sum(bs)))));
        list.forEach(b -> codes.add(obj("mw_code", b.code)));
        return obj("total_num", list.size(), "total_w", num(sum(list)), "mw_list", types, "uo_mw_list", offs, "mw_code_list", codes);
    }

    /** mwInStock (tf = transfer clerk) or, with tf null, mwInStockAmend of the caller's lost bags. */
    private Map<String, Object> inStock(Map<String, Object> me, String tf, Map<String, Object> d) {
        String unit = str(me.get("unit")), uid = str(me.get("uid")), connect = str(d.get("connect_uid"));
        if (tf != null) user(tf, "转运人员不存在");
        user(connect, "交接人员不存在");
        Map<Bag, String> into = new LinkedHashMap<>();
        Map<Bag, BigDecimal> weights = new HashMap<>();
        for (Object o : list(d, "instockbucket_list")) {
            Map<String, Object> bk = map(o);
            String bu = str(bk.get("bucket_uid"));
            bucket(unit, bu);
            List<Bag> in = inBucket(bu);
            String type = in.isEmpty() ? "" : in.get(0).type;
            for (Object x : list(bk, "mw_list")) {
                Map<String, Object> m = map(x);
                Bag b = bag(str(m.get("mw_code")));
                if (into.containsKey(b)) throw new Fail("医废" + b.code + "重复入库");
                if (!b.state.equals(tf != null ? "6" : "5")) throw new Fail("医废" + b.code + (tf != null ? "不是待入库状态" : "不处于遗失状态"));
                if (tf == null && !uid.equals(b.regMan)) throw new Fail("医废" + b.code + "不是本人登记");
                if (type.isEmpty()) type = b.type;
                if (!type.equals(b.type)) throw new Fail("医废" + b.code + "与医废桶类型不符");
                into.put(b, bu);
                weights.put(b, dec(m.get("instock_weight")));
            }
        }
        if (into.isEmpty()) throw new Fail("请先添加医废入桶");
        String time = d.get("in_time") == null ? now() : str(d.get("in_time"));
        Rec r = rec(unit, me, connect, time);
        into.forEach((b, bu) -> {
            BigDecimal w = weights.get(b);
            b.inWeight = w != null && w.signum() > 0 ? w : b.weight;
            b.state = "3";
            b.bucket = bu;
            b.holder = unit;
            b.inDate = time;
            r.bags.add(b);
        });
        BigDecimal w = dec(d.get("actual_netw"));
        r.w = w != null ? w : sum(r.bags);
        r.unus = d.get("unus_info");
        if (tf != null) {
            for (Bag b : bags.values()) if (b.state.equals("6") && tf.equals(b.tfMan)) b.state = "5";
        }
        r.id = ++seq;
        ins.add(r);
        return done(tf != null ? "入库成功" : "补录成功");
    }

    // ---- out-stock ----

    private Map<String, Object> outStockInfo(String unit) {
        List<Bag> list = bags.values().stream().filter(b -> b.state.equals("3") && unit.equals(b.holder) && b.bucket != null).collect(Collectors.toList());
        List<Object> rows = new ArrayList<>();
        byType(list).forEach((t, bs) -> rows.add(obj("reg_type_code", t, "reg_type_name", typeName(t), "out_bucket_sum", bucketCount(bs),
                "out_bucket_w", num(sum(bs)).toPlainString(), "bucket_uid", bs.get(0).bucket)));
        return obj("actout_bucket_sum", bucketCount(list), "actout_weight_sum", num(sum(list)), "outmw_list", rows);
    }

    private Map<String, Object> grassRootsInfo(String unit) {
        List<Bag> list = bags.values().stream().filter(b -> b.state.equals("3") && unit.equals(b.holder)).collect(Collectors.toList());
        List<Object> rows = new ArrayList<>();
        byType(list).forEach((t, bs) -> rows.add(obj("mw_type_code", t, "mw_type_name", typeName(t), "total_num", bs.size(), "total_w", num(sum(bs)),
                "mwgr_list", bs.stream().map(b -> obj("mw_code", b.code, "instock_weight", num(w(b)).toPlainString(), "type_name", typeName(t))).collect(Collectors.toList()))));
        return obj("total_num", list.size(), "total_w", num(sum(list)), "outgr_list", rows);
    }

    /** mwOutStock (whole buckets; all of them for outstock_type "0") or grassRootsMwOutStock (listed bags). */
    private Map<String, Object> outStock(Map<String, Object> me, Map<String, Object> d, boolean grassRoots) {
        String unit = str(me.get("unit")), connect = str(d.get("connect_uid"));
        Map<String, Object> recycler = user(connect, "回收人员不存在");
        if (!"3".equals(recycler.get("userType"))) throw new Fail("该人员不是医废回收人员");
        Set<Bag> list = new LinkedHashSet<>();
        if (grassRoots) {
            for (Object o : list(d, "mwgr_list")) {
                Bag b = bag(str(map(o).get("mw_code")));
                if (!b.state.equals("3") || !unit.equals(b.holder)) throw new Fail("医废" + b.code + "不是待出库状态");
                list.add(b);
            }
        } else if ("1".equals(d.get("outstock_type"))) {
            for (Object o : list(d, "outmw_list")) {
                String bu = str(map(o).get("bucket_uid"));
                bucket(unit, bu);
                List<Bag> in = inBucket(bu);
                if (in.isEmpty()) throw new Fail("这是一个空桶");
                list.addAll(in);
            }
        } else if ("0".equals(d.get("outstock_type"))) {
            bags.values().stream().filter(b -> b.state.equals("3") && unit.equals(b.holder) && b.bucket != null).forEach(list::add);
        } else {
            throw new Fail("出库方式错误");
        }
        if (list.isEmpty()) throw new Fail("暂无待出库医废");
        Rec r = rec(unit, me, connect, d.get("out_time") == null ? now() : str(d.get("out_time")));
        r.bags.addAll(list);
        list.forEach(b -> b.state = "4");
        BigDecimal w = dec(d.get("actual_w"));
        r.w = w != null ? w : sum(r.bags);
        r.bucketNum = bucketCount(r.bags);
        r.org = str(units.get(str(recycler.get("unit"))).get("unitname"));
        r.id = ++seq;
        outs.add(r);
        return done("出库成功");
    }

    // ---- lists and history ----

    private Map<String, Object> stageList(String unit, Map<String, String> p) {
        String state = req(p, "mwStates");
        List<Bag> list = bags.values().stream().filter(b -> state.equals(b.state) && unit.equals(b.holder)).collect(Collectors.toList());
        Collections.reverse(list);
        return list(slice(list, p).stream().map(b -> obj("mw_code", b.code, "reg_weight", num(w(b)).toPlainString(), "reg_type_code", b.type,
                "reg_type_name", typeName(b.type), "reg_office_name", place(b), "reg_office_uid", b.office == null ? "" : b.office,
                "pro_org_name", units.get(b.unit).get("unitname"), "mw_source", b.office == null ? 2 : 1)));
    }

    private List<Rec> page(Map<String, String> p, List<Rec> all, String unit) {
        List<Rec> mine = all.stream().filter(r -> unit.equals(r.unit)).collect(Collectors.toList());
        Collections.reverse(mine);
        return slice(mine, p);
    }

    private <T> List<T> slice(List<T> l, Map<String, String> p) {
        int page;
        try {
            page = Integer.parseInt(req(p, "page").trim());
        } catch (NumberFormatException e) {
            throw new Fail("页码错误");
        }
        int from = Math.max(0, Math.min(l.size(), page * PAGE));
        return l.subList(from, Math.min(l.size(), from + PAGE));
    }

    private Map<String, Object> regRow(Rec r) {
        Map<String, Object> m = users.get(r.man), j = users.get(r.connect), o = offices.get(r.office);
        return obj("tr_id", r.id, "reg_office_name", field(o, "officename"), "pro_org_name", units.get(r.unit).get("unitname"),
                "reg_arrive_time", r.arrive, "reg_leave_time", r.leave, "reg_num_sum", String.valueOf(r.bags.size()),
                "reg_weight_sum", num(r.w).toPlainString(), "reg_man_name", field(m, "userName"), "reg_man_phone", field(m, "phoneNo"),
                "join_man_name", field(j, "userName"), "join_man_phone", field(j, "phoneNo"), "mw_source", o == null ? 2 : 1);
    }

    private Map<String, Object> inRow(Rec r) {
        Map<String, Object> m = users.get(r.man), c = users.get(r.connect);
        return obj("rid", r.id, "actual_num", r.bags.size(), "actual_w", num(r.w), "in_man_name", field(m, "userName"), "in_man_phone", field(m, "phoneNo"),
                "connect_name", field(c, "userName"), "connect_phone", field(c, "phoneNo"), "in_time", r.time);
    }

    private Map<String, Object> outRow(Rec r) {
        Map<String, Object> m = users.get(r.man), c = users.get(r.connect);
        return obj("rid", r.id, "actual_num", r.bags.size(), "actual_w", num(r.w), "out_bucket_num", r.bucketNum,
                "out_man_name", field(m, "userName"), "out_man_phone", field(m, "phoneNo"), "connect_name", field(c, "userName"),
                "connect_phone", field(c, "phoneNo"), "out_time", r.time, "out_org_name", r.org);
    }

    private Map<String, Object> detail(String unit, Map<String, String> p) {
        String type = req(p, "detail_type"), id = req(p, "data_id");
        List<Rec> from = type.equals("1") ? regs : type.equals("3") ? ins : type.equals("4") ? outs : null;
        if (from == null) throw new Fail("详情类型错误");
        Rec r = from.stream().filter(x -> unit.equals(x.unit) && id.equals(String.valueOf(x.id))).findFirst().orElseThrow(() -> new Fail("记录不存在"));
        List<Object> rows = new ArrayList<>();
        byType(r.bags).forEach((t, bs) -> rows.add(obj("reg_type_code", t, "reg_type_name", typeName(t), "reg_num_sum", String.valueOf(bs.size()),
                "reg_weight_sum", num(type.equals("1") ? bs.stream().map(b -> b.weight).reduce(BigDecimal.ZERO, BigDecimal::add) : sum(bs)).toPlainString(),
                "reg_bucket_sum", String.valueOf(type.equals("1") ? 0 : bucketCount(bs)))));
        return list(rows.stream());
    }

    // ---- helpers ----

    private Rec rec(String unit, Map<String, Object> me, String connect, String time) {
        Rec r = new Rec();
        r.unit = unit;
        r.man = str(me.get("uid"));
        r.connect = connect;
        r.time = time;
        return r;
    }

    private String place(Bag b) {
        Map<String, Object> o = offices.get(b.office);
        return str(o != null ? o.get("officename") : units.get(b.unit).get("unitname"));
    }

    @SuppressWarnings("unchecked")
    private String typeName(String code) {
        return str(((Map<String, Object>) seed.get("types")).get(code));
    }

    private static BigDecimal w(Bag b) {
        return b.inWeight != null ? b.inWeight : b.weight;
    }

    private static BigDecimal sum(List<Bag> l) {
        return l.stream().map(Server::w).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static int bucketCount(List<Bag> l) {
        return (int) l.stream().map(b -> b.bucket).filter(x -> x != null).distinct().count();
    }

    private static List<Bag> of(List<Bag> l, String state) {
        return l.stream().filter(b -> b.state.equals(state)).collect(Collectors.toList());
    }

    private static Map<String, List<Bag>> byType(List<Bag> l) {
        return l.stream().collect(Collectors.groupingBy(b -> b.type, TreeMap::new, Collectors.toList()));
    }

    private static BigDecimal num(BigDecimal d) {
        return d.signum() == 0 ? BigDecimal.ZERO : d.stripTrailingZeros();
    }

    private static BigDecimal dec(Object o) {
        try {
            return o == null || str(o).trim().isEmpty() ? null : new BigDecimal(str(o).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String str(Object o) {
        return o == null ? "" : o instanceof BigDecimal ? ((BigDecimal) o).toPlainString() : o.toString();
    }

    private static Object field(Map<String, Object> m, String k) {
        return m == null || m.get(k) == null ? "" : m.get(k);
    }

    private static String req(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.trim().isEmpty()) throw new Fail("缺少参数" + k);
        return v;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        if (!(o instanceof Map)) throw new Fail("数据格式错误");
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> m, String k) {
        Object o = m.get(k);
        if (o == null) return new ArrayList<>();
        if (!(o instanceof List)) throw new Fail("数据格式错误");
        return (List<Object>) o;
    }

    private static Map<String, Object> data(Map<String, String> p) {
        try {
            return map(Json.parse(req(p, "dataJson")));
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            throw new Fail("数据格式错误");
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return obj("type", "00", "mess", "成功", "dataJson", data);
    }

    private static Map<String, Object> done(String mess) {
        return obj("type", "00", "mess", mess);
    }

    private static Map<String, Object> list(java.util.stream.Stream<?> rows) {
        return obj("type", "00", "mess", "成功", "ret_list", rows.collect(Collectors.toList()));
    }
}
