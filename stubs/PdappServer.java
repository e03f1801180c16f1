/*
 * PdappServer: a small stand-in for the app's training-records server, for tests and the start.
 * The real server cannot be had here; this one holds its own seeded data (users, rotation plans,
 * functions, categories, form inputs, records, notices) and changes it as the app's requests ask.
 * JDK only. Run from the project root: java stubs/PdappServer.java
 * http on 127.0.0.1:80, https on 127.0.0.1:443 (stubs/keystore.p12, password changeit, alias server,
 * self-signed for the host names in stubs/hosts). Point the app's host names here with stubs/hosts.
 * It answers by the path's last segment (and the student/teacher segment before it) under
 * /pdapp/res/<any prefix>/..., whatever the host; 404 for anything else.
 */

import com.sun.net.httpserver.*;

import javax.net.ssl.*;
import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.time.YearMonth;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PdappServer {

	static final Object LOCK = new Object();
	static final String[] DEPTS = {"内科", "外科", "妇产科", "儿科", "急诊科", "神经内科", "心内科", "呼吸内科", "消化内科",
			"肾内科", "内分泌科", "血液科", "骨科", "泌尿外科", "胸外科", "神经外科", "普外科", "眼科", "耳鼻喉科", "口腔科",
			"皮肤科", "麻醉科", "放射科", "检验科", "康复科"};
	static final String SUR = "李赵钱孙周吴郑冯陈褚卫蒋沈韩杨朱秦尤许何吕施张孔曹";
	static final String DOC = "http://portal.example/pdapp/res/site/document";
	static final Set<String> TEACHER_ONLY = Set.of("score");

	static class User { String code, pass, flow, name, role, roleName, sex, d01, dept; }
	static class Func { String flow, name, type, tip; String[] cats, heads, search, subs; boolean save, del, add;
		List<Map<String, Object>> inputs = new ArrayList<>(); }
	static class Cata { String flow, title, func; int needed; }
	static class Rec { String flow, owner, dept, func, cata; boolean audited; Map<String, String> vals = new HashMap<>();
		String v(String k) { return vals.getOrDefault(k, ""); } }
	static class Fail extends RuntimeException { Fail(String m) { super(m); } }

	static final List<User> users = new ArrayList<>();
	static final Map<String, Func> funcs = new LinkedHashMap<>();
	static final Map<String, String> subs = new HashMap<>();
	static final Map<String, Cata> catas = new LinkedHashMap<>();
	static final List<Rec> recs = new ArrayList<>();
	static final List<Map<String, Object>> notes = new ArrayList<>();
	static int seq = 1000;

	public static void main(String[] a) throws Exception {
		seed();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", PdappServer::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/keystore.p12")) { ks.load(in, pw); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", PdappServer::handle);
		https.setExecutor(Executors.newCachedThreadPool());
		http.start();
		https.start();
		System.out.println("PdappServer: http 127.0.0.1:80, https 127.0.0.1:443");
	}

	// ---------- http ----------

	static void handle(HttpExchange x) throws IOException {
		String out, type = "application/json;charset=UTF-8";
		int code = 200;
		try {
			Map<String, String> p = new HashMap<>();
			form(x.getRequestURI().getRawQuery(), p);
			if ("POST".equalsIgnoreCase(x.getRequestMethod()))
				form(new String(x.getRequestBody().readAllBytes(), UTF_8), p);
			String[] s = x.getRequestURI().getPath().split("/");
			int n = s.length;
			String last = n > 4 && s[1].equals("pdapp") && s[2].equals("res") ? s[n - 1] : "";
			String role = n > 5 && (s[n - 2].equals("student") || s[n - 2].equals("teacher")) ? s[n - 2] : null;
			if (last.equals("document")) {
				type = "text/html;charset=UTF-8";
				out = "<html><body><h1>入科教育文档</h1><p>请遵守科室制度，注意医疗安全，熟悉工作流程。</p></body></html>";
			} else synchronized (LOCK) {
				out = route(last, role, p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = js(map("resultId", 500, "resultType", "服务器错误"));
		}
		if (out == null) {
			code = 404;
			out = js(map("resultId", 404, "resultType", "无此接口"));
		}
		byte[] b = out.getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	static void form(String q, Map<String, String> p) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	static String dec(String s) {
		try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
	}

	static String route(String last, String role, Map<String, String> p) {
		try {
			switch (last) {
				case "login": return login(p);
				case "noticeCount": return ok(map("dataCount", myNotes(p).size()));
				case "notice": { List<?> l = myNotes(p); return ok(map("noticeList", page(l, p), "dataCount", l.size())); }
			}
			if (role == null) return null;
			boolean t = role.equals("teacher");
			switch (last) {
				case "schPlanList": return t ? null : planList(p);
				case "schDoctorList": return t ? doctorList(p) : null;
				case "schFuncList": return funcList(t, p);
				case "categoryProgress": return cataList(t, p);
				case "dataList": return dataList(t, p);
				case "viewData": return viewData(t, p);
				case "addData": return save(t, p, true);
				case "modData": return save(t, p, false);
				case "deleteData": return delete(t, p);
			}
			return null;
		} catch (Fail f) {
			return js(map("resultId", 300, "resultType", f.getMessage()));
		}
	}

	// ---------- answers ----------

	static String login(Map<String, String> p) {
		for (User u : users)
			if (u.code.equals(g(p, "userCode")) && u.pass.equals(g(p, "userPasswd")))
				return ok(map("resultType", "登录成功", "userInfo", map("userFlow", u.flow, "userName", u.name,
						"roleId", u.role, "roleName", u.roleName, "userSex", u.sex)));
		throw new Fail("用户名或密码错误");
	}

	static List<Map<String, Object>> myNotes(Map<String, String> p) {
		User u = user(g(p, "userFlow"));
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> m : notes)
			if (u.flow.equals(m.get("to"))) { Map<String, Object> c = new LinkedHashMap<>(m); c.remove("to"); l.add(0, c); }
		return l;
	}

	static String planList(Map<String, String> p) {
		User u = user(g(p, "userFlow"));
		if (u.d01 == null) throw new Fail("不是学员");
		Map<String, String> s = flat(g(p, "searchData"));
		List<Map<String, Object>> l = new ArrayList<>();
		for (int i = 0; i < DEPTS.length; i++) {
			String st = status(u, i);
			if (!has(st, s.get("schStatusId")) || !DEPTS[i].contains(s.getOrDefault("schDeptName", ""))) continue;
			YearMonth m = month(u, i);
			l.add(map("schDeptFlow", dept(i), "schDeptName", DEPTS[i], "schStartDate", m.atDay(1).toString(),
					"schEndDate", m.atEndOfMonth().toString(), "schStatusId", st, "schStatusDesc", desc(st),
					"schScore", st.equals("Exited") ? (80 + i % 15) + ".0" : "0.0",
					"teacherName", i == 0 ? "王老师" : SUR.charAt(i) + "老师", "deptHeadName", SUR.charAt((i + 9) % 25) + "主任"));
		}
		return ok(map("planList", page(l, p), "dataCount", l.size()));
	}

	static String doctorList(Map<String, String> p) {
		User t = user(g(p, "userFlow"));
		if (t.dept == null) throw new Fail("不是带教老师");
		int di = idx(t.dept);
		Map<String, String> s = flat(g(p, "searchData"));
		List<Map<String, Object>> l = new ArrayList<>();
		for (User u : users) {
			if (u.d01 == null) continue;
			String st = status(u, di);
			if (!has(st, s.get("schStatusId")) || !u.name.contains(s.getOrDefault("doctorName", ""))) continue;
			YearMonth m = month(u, di);
			l.add(map("doctorFlow", u.flow, "doctorName", u.name, "schStartDate", m.atDay(1).toString(),
					"schEndDate", m.atEndOfMonth().toString(), "schStatusId", st, "schStatusDesc", desc(st),
					"progress", String.valueOf(progress(u.flow, t.dept, funcs.values()))));
		}
		return ok(map("doctorList", page(l, p), "dataCount", l.size()));
	}

	static String funcList(boolean t, Map<String, String> p) {
		String[] c = ctx(t, p);
		if (idx(c[2]) < 0) throw new Fail("科室不存在");
		List<Map<String, Object>> l = new ArrayList<>();
		for (Func f : funcs.values()) {
			Map<String, Object> m = map("funcFlow", f.flow, "funcName", f.name, "funcTypeId", f.type, "funcTypeName", f.name,
					"progress", (float) progress(c[1], c[2], List.of(f)), "disabled", f.tip != null, "disabledTip", f.tip,
					"option", map("save", f.save, "del", f.del, "add", f.add));
			if (f.search != null) {
				List<Object> sl = new ArrayList<>(), fl = new ArrayList<>();
				for (String n : f.search) sl.add(map("searchName", n));
				m.put("searchList", sl);
				for (int i = 0; t && i < f.subs.length; i += 2)
					fl.add(map("funcFlow", f.subs[i], "funcName", f.subs[i + 1], "funcTypeId", f.type, "funcTypeName", f.subs[i + 1],
							"option", map("save", f.save, "del", f.del, "add", f.add)));
				if (t) m.put("funcList", fl);
			}
			l.add(m);
		}
		return ok(map("funcList", l));
	}

	static String cataList(boolean t, Map<String, String> p) {
		String[] c = ctx(t, p);
		Func f = func(g(p, "funcFlow"));
		List<Map<String, Object>> l = new ArrayList<>();
		for (String cf : f.cats) {
			Cata k = catas.get(cf);
			int fin = 0, aud = 0;
			for (Rec r : recs) if (r.cata.equals(cf) && r.owner.equals(c[1]) && r.dept.equals(c[2])) { fin++; if (r.audited) aud++; }
			l.add(map("cataFlow", cf, "title", k.title, "neededNum", k.needed, "finishedNum", fin, "auditedNum", aud,
					"progress", fin * 100 / k.needed));
		}
		return ok(map("catagories", page(l, p), "dataCount", l.size()));
	}

	static String dataList(boolean t, Map<String, String> p) {
		String[] c = ctx(t, p);
		Func f = func(g(p, "funcFlow"));
		Map<String, String> s = flat(g(p, "searchData"));
		String cata = g(p, "cataFlow"), join = s.get("join"), sp = s.getOrDefault("mainSpeaker", "");
		List<Rec> l = new ArrayList<>();
		for (Rec r : recs)
			if (r.owner.equals(c[1]) && r.dept.equals(c[2]) && r.func.equals(f.flow) && has(r.cata, cata)
					&& has(join(r), join) && r.v("mainSpeaker").contains(sp)) l.add(0, r);
		List<Object> head = new ArrayList<>(), datas = new ArrayList<>();
		for (String h : f.heads) head.add(map("headId", h, "label", input(f, h).get("label")));
		for (Rec r : page(l, p)) {
			Map<String, Object> m = map("dataFlow", r.flow);
			for (String h : f.heads) m.put(h, show(input(f, h), r.v(h)));
			datas.add(m);
		}
		return ok(map("head", head, "datas", datas, "dataCount", l.size()));
	}

	static String viewData(boolean t, Map<String, String> p) {
		String[] c = ctx(t, p);
		Func f = func(g(p, "funcFlow"));
		Rec r = find(c, f, g(p, "dataFlow"));
		List<Object> ins = new ArrayList<>();
		for (Map<String, Object> in : f.inputs) {
			Map<String, Object> m = new LinkedHashMap<>(in);
			if (!t && TEACHER_ONLY.contains(in.get("inputId"))) m.put("readonly", true);
			ins.add(m);
		}
		Map<String, Object> out = map("inputs", ins);
		if (r != null) {
			List<Object> vs = new ArrayList<>();
			for (Map<String, Object> in : f.inputs)
				if (r.vals.containsKey(in.get("inputId"))) vs.add(map("inputId", in.get("inputId"), "value", r.v((String) in.get("inputId"))));
			out.put("values", vs);
		}
		return ok(out);
	}

	static String save(boolean t, Map<String, String> p, boolean add) {
		String[] c = ctx(t, p);
		Func f = func(g(p, "funcFlow"));
		boolean one = f.type.equals("dataInput11");
		Rec r = find(c, f, add ? "" : g(p, "dataFlow"));
		if (r == null && !add && !one) throw new Fail("记录不存在");
		Map<String, String> nv = new HashMap<>();
		for (Map<String, Object> in : f.inputs) {
			String id = (String) in.get("inputId"), ty = (String) in.get("inputType");
			if (ty.equals("separator") || ty.equals("title") || ty.equals("url") || (!t && TEACHER_ONLY.contains(id))) continue;
			String v = p.containsKey(id) ? p.get(id) : r != null ? r.v(id) : "";
			if ((Boolean) in.get("required") && v.isEmpty()) throw new Fail(in.get("label") + "不能为空");
			if (p.containsKey(id)) nv.put(id, v);
		}
		boolean isNew = r == null;
		if (isNew) {
			r = new Rec();
			r.flow = "R" + (++seq);
			r.owner = c[1];
			r.dept = c[2];
			r.func = f.flow;
			Cata k = catas.get(g(p, "cataFlow"));
			r.cata = k != null && k.func.equals(f.flow) ? k.flow : f.cats[0];
			recs.add(r);
		}
		r.vals.putAll(nv);
		r.audited |= t;
		notice(user(c[0]), r, isNew ? "新增" : "修改");
		return ok(map("resultType", "保存成功"));
	}

	static String delete(boolean t, Map<String, String> p) {
		String[] c = ctx(t, p);
		String df = g(p, "dataFlow");
		Rec r = find(c, df.isEmpty() ? func(g(p, "funcFlow")) : null, df);
		if (r == null) throw new Fail("记录不存在");
		recs.remove(r);
		return ok(map("resultType", "删除成功"));
	}

	// ---------- helpers ----------

	/** {actor, owner, dept}: the owner is userFlow on student paths, doctorFlow on teacher paths. */
	static String[] ctx(boolean t, Map<String, String> p) {
		User a = user(g(p, "userFlow"));
		if (!t) return new String[]{a.flow, a.flow, g(p, "schDeptFlow")};
		return new String[]{a.flow, user(g(p, "doctorFlow")).flow, a.dept == null ? "" : a.dept};
	}

	/** The record by dataFlow, or for a dataInput11 function without one the owner's single record. */
	static Rec find(String[] c, Func f, String df) {
		for (Rec r : recs)
			if (df.isEmpty() ? f != null && f.type.equals("dataInput11") && r.func.equals(f.flow) && r.owner.equals(c[1])
					&& r.dept.equals(c[2]) : r.flow.equals(df)) return r;
		if (!df.isEmpty()) throw new Fail("记录不存在");
		return null;
	}

	static void notice(User a, Rec r, String verb) {
		User o = user(r.owner);
		String to = null;
		if (a.dept != null) to = o.flow;
		else for (User u : users) if (r.dept.equals(u.dept)) to = u.flow;
		if (to == null || to.equals(a.flow)) return;
		Func f = funcs.get(r.func);
		int di = idx(r.dept);
		String dn = di < 0 ? "" : DEPTS[di];
		notes.add(map("to", to, "dataFlow", r.flow, "dataName", f.name, "content",
				a.name + verb + "了" + (a.dept != null ? "你的" : dn) + f.name + "记录", "funcTypeId", f.type,
				"funcFlow", f.flow, "cataFlow", r.cata, "schDeptFlow", r.dept, "schDeptName", dn, "doctorFlow", o.flow, "doctorName", o.name));
	}

	static int progress(String owner, String dept, Collection<Func> fs) {
		int need = 0, fin = 0;
		for (Func f : fs)
			for (String cf : f.cats) {
				int n = 0;
				for (Rec r : recs) if (r.cata.equals(cf) && r.owner.equals(owner) && r.dept.equals(dept)) n++;
				need += catas.get(cf).needed;
				fin += Math.min(n, catas.get(cf).needed);
			}
		return need == 0 ? 0 : fin * 100 / need;
	}

	static String join(Rec r) {
		return !r.v("score").isEmpty() ? "Score" : r.v("attend").equals("Y") ? "NotScore" : "NotEntered";
	}

	static String show(Map<String, Object> in, String v) {
		Object o = in.get("options");
		if (o == null || v.isEmpty()) return v;
		List<String> l = new ArrayList<>();
		for (String id : v.split(","))
			for (Object op : (List<?>) o) if (id.equals(((Map<?, ?>) op).get("optionId"))) l.add((String) ((Map<?, ?>) op).get("optionDesc"));
		return String.join("、", l);
	}

	static Map<String, Object> input(Func f, String id) {
		for (Map<String, Object> in : f.inputs) if (id.equals(in.get("inputId"))) return in;
		throw new Fail("无此项");
	}

	static User user(String flow) {
		for (User u : users) if (u.flow.equals(flow)) return u;
		throw new Fail("用户不存在");
	}

	static Func func(String flow) {
		Func f = funcs.get(subs.getOrDefault(flow, flow));
		if (f == null) throw new Fail("功能不存在");
		return f;
	}

	static String status(User u, int i) {
		return i == 0 ? u.d01 : i == 1 ? "Entering" : i <= 13 ? "Exited" : "NotEntered";
	}

	static YearMonth month(User u, int i) {
		String s = status(u, i);
		return YearMonth.of(2023, 1).plusMonths(s.equals("Entering") ? 12 : i == 0 ? (s.equals("Exited") ? 11 : 24) : i <= 13 ? i - 2 : i - 1);
	}

	static String desc(String st) { return st.equals("Entering") ? "在科" : st.equals("Exited") ? "已出科" : "未入科"; }
	static String dept(int i) { return String.format("D%02d", i + 1); }
	static int idx(String d) { for (int i = 0; i < DEPTS.length; i++) if (dept(i).equals(d)) return i; return -1; }
	static boolean has(String v, String want) { return want == null || want.isEmpty() || want.equals(v); }

	static String g(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	static <T> List<T> page(List<T> l, Map<String, String> p) {
		int i = Math.max(1, num(g(p, "pageIndex"), 1)), n = Math.max(1, num(g(p, "pageSize"), 10));
		long from = (long) (i - 1) * n;
		return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList((int) from, (int) Math.min(l.size(), from + n)));
	}

	static int num(String s, int d) { try { return Integer.parseInt(s); } catch (NumberFormatException e) { return d; } }

	static String ok(Map<String, Object> m) {
		Map<String, Object> o = map("resultId", 200, "resultType", "操作成功");
		o.putAll(m);
		return js(o);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String js(Object o) {
		if (o instanceof Map) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				if (e.getValue() != null) j.add(q(e.getKey().toString()) + ":" + js(e.getValue()));
			return j.toString();
		}
		if (o instanceof Collection) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			for (Object e : (Collection<?>) o) j.add(js(e));
			return j.toString();
		}
		return o == null ? "null" : o instanceof Number || o instanceof Boolean ? o.toString() : q(o.toString());
	}

	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char ch : s.toCharArray())
			if (ch == '"' || ch == '\\') b.append('\\').append(ch);
			else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
			else b.append(ch);
		return b.append('"').toString();
	}

	/** A flat JSON object (the app's searchData) read into strings. */
	static Map<String, String> flat(String s) {
		Map<String, String> m = new HashMap<>();
		Matcher x = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(s);
		while (x.find()) m.put(unq(x.group(1)), x.group(2) != null ? unq(x.group(2)) : x.group(3));
		return m;
	}

	static String unq(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch != '\\' || i + 1 >= s.length()) { b.append(ch); continue; }
			ch = s.charAt(++i);
			if (ch == 'u' && i + 4 < s.length()) { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
			else b.append(ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch);
		}
		return b.toString();
	}

	// ---------- seed ----------

	static User addUser(String code, String flow, String name, String role, String sex, String d01) {
		User u = new User();
		u.code = code; u.pass = "123456"; u.flow = flow; u.name = name; u.role = role; u.sex = sex; u.d01 = d01;
		u.roleName = role.equals("Teacher") ? "带教老师" : "学生";
		users.add(u);
		return u;
	}

	static Func fn(String flow, String name, String type, String cats, String heads, boolean save, boolean del, boolean add) {
		Func f = new Func();
		f.flow = flow; f.name = name; f.type = type; f.heads = heads.split(",");
		f.save = save; f.del = del; f.add = add;
		String[] cs = cats.split(";");
		f.cats = new String[cs.length];
		for (int i = 0; i < cs.length; i++) {
			String[] x = cs[i].split(":");
			Cata k = new Cata();
			k.flow = f.cats[i] = x[0]; k.title = x[1]; k.needed = Integer.parseInt(x[2]); k.func = flow;
			catas.put(k.flow, k);
		}
		funcs.put(flow, f);
		return f;
	}

	static Map<String, Object> in(Func f, String id, String type, String label, boolean req, String opts) {
		Map<String, Object> m = map("inputId", id, "inputType", type, "label", label, "placeholder", "请输入" + label,
				"readonly", false, "required", req);
		if (opts != null) {
			List<Object> o = new ArrayList<>();
			for (String s : opts.split(",")) o.add(map("optionId", s.split(":")[0], "optionDesc", s.split(":")[1]));
			m.put("options", o);
		}
		f.inputs.add(m);
		return m;
	}

	static Rec rec(String owner, String dept, String func, String cata, boolean audited, String... kv) {
		Rec r = new Rec();
		r.flow = "R" + (++seq); r.owner = owner; r.dept = dept; r.func = func; r.cata = cata; r.audited = audited;
		for (int i = 0; i < kv.length; i += 2) r.vals.put(kv[i], kv[i + 1]);
		recs.add(r);
		return r;
	}

	static void seed() {
		User s1 = addUser("student1", "S001", "张三", "Student", "男", "Entering");
		User s2 = addUser("student2", "S002", "李四", "Student", "女", "Entering");
		for (int i = 3; i <= 20; i++)
			addUser("student" + i, String.format("S%03d", i), SUR.charAt(i) + "" + "明华军芳伟敏静丽强磊洋勇艳杰娟涛超秀".charAt(i - 3),
					"Student", i % 2 == 0 ? "女" : "男", i <= 5 ? "Entering" : i <= 17 ? "Exited" : "NotEntered");
		User t = addUser("teacher1", "T001", "王老师", "Teacher", "男", null);
		t.dept = "D01";

		Func f = fn("F01", "入科教育", "dataInput11", "C01:入科教育:1", "studyDate,learned", true, false, false);
		in(f, "notice", "title", "入科须知", false, null);
		in(f, "doc", "url", "入科教育文档", false, null).put("path", DOC);
		in(f, "sep1", "separator", "学习情况", false, null);
		in(f, "learned", "checkbox", "已学习内容", true, "zd:科室制度,aq:医疗安全,lc:工作流程");
		in(f, "studyDate", "date", "学习日期", true, null);
		in(f, "feeling", "textarea", "学习体会", false, null);

		f = fn("F02", "病历书写", "dataInput1N", "C02:大病历:20", "patientName,recordType,writeDate", true, true, true);
		in(f, "patientName", "text", "病人姓名", true, null).put("verify", map("type", "string", "maxLength", 20));
		in(f, "recordNo", "text", "住院号", false, null).put("verify", map("type", "int", "maxLength", 10));
		in(f, "diagnosis", "combox", "诊断", false, null);
		in(f, "recordType", "select", "病历类型", true, "dbl:大病历,bcjl:病程记录,cyxj:出院小结");
		in(f, "writeDate", "date", "书写日期", true, null);
		in(f, "content", "textarea", "病历内容", false, null);

		String skills = "胸腔穿刺,腹腔穿刺,腰椎穿刺,骨髓穿刺,心肺复苏,气管插管,导尿术,换药,清创缝合,心电图,静脉穿刺,动脉采血";
		StringBuilder cs = new StringBuilder();
		String[] sk = skills.split(",");
		for (int i = 0; i < sk.length; i++) cs.append(i > 0 ? ";" : "").append(String.format("C%02d:%s:%d", i + 3, sk[i], 2 + i % 4));
		f = fn("F03", "临床技能", "dataInputNN", cs.toString(), "patientName,opTime,success", true, true, true);
		in(f, "patientName", "text", "病人姓名", true, null);
		in(f, "opTime", "datetime", "操作时间", true, null);
		in(f, "success", "radio", "是否成功", true, "Y:是,N:否");
		in(f, "note", "textarea", "备注", false, null);

		f = fn("F04", "教学活动", "dataInput1N", "C15:教学活动:20", "actName,mainSpeaker,actTime", true, true, true);
		f.search = new String[]{"未参加", "未评价", "已评价"};
		f.subs = new String[]{"F04A", "已评价", "F04B", "未参加", "F04C", "未评价"};
		for (int i = 0; i < f.subs.length; i += 2) subs.put(f.subs[i], "F04");
		in(f, "actName", "text", "活动名称", true, null);
		in(f, "mainSpeaker", "text", "主讲人", true, null);
		in(f, "actTime", "datetime", "活动时间", false, null);
		in(f, "actType", "select", "活动类型", false, "jxcf:教学查房,xjk:小讲课,bltl:病例讨论");
		in(f, "attend", "radio", "参加情况", false, "Y:已参加,N:未参加");
		in(f, "score", "text", "评分", false, null).put("verify", map("type", "int", "maxLength", 3));
		in(f, "content", "textarea", "活动内容", false, null);

		f = fn("F05", "出科考核", "dataInput11", "C16:出科考核:1", "examScore", true, false, false);
		f.tip = "出科前才能填写出科考核";
		in(f, "examScore", "text", "考核成绩", true, null).put("verify", map("type", "int", "maxLength", 3));
		in(f, "comment", "textarea", "评语", false, null);
		in(f, "passed", "radio", "是否通过", false, null); // a choice sent without options

		// records of 张三 in 内科 (D01); 李四 has a few; 张三's 外科 (D02) has none
		List<Rec> mine = new ArrayList<>();
		mine.add(rec("S001", "D01", "F01", "C01", false, "learned", "zd,aq", "studyDate", "2024-01-02", "feeling", "收获很多"));
		String[] types = {"dbl", "bcjl", "cyxj"};
		for (int i = 1; i <= 12; i++)
			mine.add(rec("S001", "D01", "F02", "C02", i <= 4, "patientName", "患者" + i, "recordNo", String.valueOf(10000 + i),
					"recordType", types[i % 3], "writeDate", String.format("2024-01-%02d", i), "content", "病历内容" + i));
		for (int i = 1; i <= 4; i++)
			mine.add(rec("S001", "D01", "F03", i <= 2 ? "C03" : "C04", i == 1, "patientName", "患者" + i,
					"opTime", String.format("2024-01-%02d 09:30", i), "success", i == 2 ? "N" : "Y"));
		String[] speakers = {"王老师", "刘主任", "陈医生"};
		for (int i = 1; i <= 17; i++)
			mine.add(rec("S001", "D01", "F04", "C15", i > 14, "actName", "教学活动" + i, "mainSpeaker", speakers[i % 3],
					"actTime", String.format("2024-02-%02d 14:00", i), "actType", "jxcf", "attend", i > 12 ? "Y" : "",
					"score", i > 14 ? "90" : "", "content", "活动内容" + i));
		List<Rec> hers = new ArrayList<>();
		hers.add(rec("S002", "D01", "F02", "C02", false, "patientName", "患者甲", "recordType", "dbl", "writeDate", "2024-01-05"));
		hers.add(rec("S002", "D01", "F02", "C02", false, "patientName", "患者乙", "recordType", "bcjl", "writeDate", "2024-01-06"));
		hers.add(rec("S002", "D01", "F04", "C15", true, "actName", "病例讨论", "mainSpeaker", "刘主任", "attend", "Y", "score", "88"));

		// notices: 12 for 张三 from the teacher, 2 for 李四, 12 for the teacher (one without a student)
		for (int i = 0; i < 12; i++) notice(t, mine.get(i * 3 % mine.size()), "审核");
		for (int i = 0; i < 2; i++) notice(t, hers.get(i * 2), "审核");
		for (int i = 0; i < 11; i++) {
			if (i == 10) notes.add(map("to", "T001", "dataName", "系统通知", "content", "请按时完成本月带教评价"));
			notice(i % 3 == 2 ? s2 : s1, i % 3 == 2 ? hers.get(i % 2 * 2) : mine.get(i == 10 ? 1 : i * 5 % mine.size()), "新增");
		}

		// 周华 (S004) has 11 teaching activities attended and not yet scored
		for (int i = 1; i <= 11; i++)
			rec("S004", "D01", "F04", "C15", false, "actName", "讲座" + i, "mainSpeaker", "王老师", "attend", "Y");
	}
}
