// Stand-in for the booking server (GolfSynchronous/RetrieveMobilePassword) and the app's server (Weibos.do login/registration, update data, network check), used by the tests and the start.
package com.lanletro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	static final Charset U = StandardCharsets.UTF_8;
	static final int DAYS = 7, SLOTS = 20, PLACES = 4;
	static final Pattern TAG = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
	static HttpServer server;
	static String base, version;
	static byte[] png;
	static LocalDate today;
	static List<String[]> cities, news, accounts;
	static Map<Integer, Court> courts;
	static List<Member> members;
	static List<Order> orders;
	static Map<String, String> files;
	static int nextOrder, nextMember, port;

	static class Court {
		String[] f; // court|id|city|name|short|map|base|pictures|closed|reason|built|area|intro
		int id, city;
		List<String[]> fairways = new ArrayList<>();
		int[][] price = new int[DAYS][SLOTS], places = new int[DAYS][SLOTS];
	}

	static class Member {
		int id;
		String mobile, nick, pw, name, admin;
		boolean locked;
	}

	static class Order {
		int id, court, slot, people, price, total;
		String mobile, date, time, name, msg;
		boolean paid;
	}

	public static synchronized int start() {
		if (server == null) {
			try {
				png = StubServer.class.getResourceAsStream("picture.png").readAllBytes();
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				s.createContext("/", StubServer::handle);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-http");
					t.setDaemon(true);
					return t;
				}));
				// started from a daemon thread so the server's dispatcher thread is a daemon too
				Thread t = new Thread(s::start);
				t.setDaemon(true);
				t.start();
				t.join();
				server = s;
				port = s.getAddress().getPort();
				base = "http://127.0.0.1:" + port;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		load();
		System.setProperty("lanletro.booking.server", base);
		System.setProperty("lanletro.app.server", base);
		return server.getAddress().getPort();
	}

	/** Makes both servers unreachable until the next start(), which answers on the same port again. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	static void load() {
		today = LocalDate.now();
		cities = new ArrayList<>();
		news = new ArrayList<>();
		accounts = new ArrayList<>();
		courts = new LinkedHashMap<>();
		members = new ArrayList<>();
		orders = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(StubServer.class.getResourceAsStream("seed.txt"), U))) {
			for (String line; (line = r.readLine()) != null;) {
				if (line.isBlank() || line.startsWith("#"))
					continue;
				String[] f = line.split("\\|", -1);
				switch (f[0]) {
				case "version": version = f[1]; break;
				case "city": cities.add(f); break;
				case "news": news.add(f); break;
				case "account": accounts.add(f); break;
				case "fairway": courts.get(num(f[2])).fairways.add(f); break;
				case "court":
					Court c = new Court();
					c.f = f;
					c.id = num(f[1]);
					c.city = num(f[2]);
					for (int d = 0; d < DAYS; d++)
						for (int i = 0; i < SLOTS; i++) {
							c.price[d][i] = price(num(f[6]), i);
							c.places[d][i] = PLACES;
						}
					courts.put(c.id, c);
					break;
				case "day":
					c = courts.get(num(f[1]));
					Arrays.fill(f[3].equals("full") ? c.places[num(f[2])] : c.price[num(f[2])], 0);
					break;
				case "member":
					Member m = new Member();
					m.id = num(f[1]);
					m.mobile = f[2];
					m.nick = f[3];
					m.pw = f[4];
					m.name = f[5];
					m.locked = f[6].equals("1");
					m.admin = f[7];
					members.add(m);
					nextMember = Math.max(nextMember, m.id + 1);
					break;
				case "order":
					Order o = new Order();
					o.id = num(f[1]);
					o.mobile = f[2];
					o.court = num(f[3]);
					o.date = date(num(f[4]));
					o.time = f[5];
					o.slot = slot(f[5]);
					o.people = num(f[6]);
					o.name = f[7];
					o.msg = f[8];
					o.paid = f[9].equals("1");
					c = courts.get(o.court);
					o.price = price(num(c.f[6]), o.slot);
					o.total = o.price * o.people;
					int d = day(o.date);
					if (d >= 0)
						c.places[d][o.slot] -= o.people;
					orders.add(o);
					nextOrder = Math.max(nextOrder, o.id + 1);
					break;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// update data files, made from the same seed
		files = new LinkedHashMap<>();
		cities.sort((a, b) -> a[3].compareTo(b[3]));
		StringBuilder x = new StringBuilder("<l>");
		for (String[] f : cities)
			el(x, "c", f[1], "n", f[2], "e", f[3]);
		files.put("Citylist_0.xml", x.append("</l>").toString());
		for (String[] f : cities) {
			x = new StringBuilder("<l>");
			for (Court c : courts.values())
				if (c.city == num(f[1])) {
					el(x, "gi", c.id, "n", c.f[3], "r", c.f[4], "map", c.f[5]);
					for (String[] w : c.fairways)
						el(x, "g", w[1], "gn", w[3]);
				}
			files.put(String.format("GetCourseList_%04d_0.xml", num(f[1])), x.append("</l>").toString());
		}
		for (Court c : courts.values())
			for (String[] w : c.fairways) {
				x = new StringBuilder("<l>");
				String[] p = w[4].split(","), y = w[5].split(",");
				for (int i = 0; i < p.length; i++)
					el(x, "p", p[i], "d", y[i]);
				files.put("GetSite_" + w[1] + ".xml", x.append("</l>").toString());
			}
	}

	/** Slot price rule: 6:00 and 6:30 at the base price, 7:00-11:30 base+60, 12:00-15:30 base+30. */
	static int price(int base, int slot) {
		return slot < 2 ? base : slot < 12 ? base + 60 : base + 30;
	}

	static void handle(HttpExchange ex) {
		try (ex) {
			Object r;
			try {
				Map<String, String> q = new HashMap<>();
				params(ex.getRequestURI().getRawQuery(), q);
				params(new String(ex.getRequestBody().readAllBytes(), U), q);
				synchronized (StubServer.class) {
					r = answer(ex.getRequestURI().getPath(), q);
				}
			} catch (Exception e) {
				e.printStackTrace();
				r = e;
			}
			String s = r == null ? "not found" : r instanceof Exception ? "error" : r.toString();
			String ct = r instanceof byte[] ? "image/png" : (s.startsWith("<") ? "text/xml" : s.startsWith("{") || s.startsWith("[") ? "application/json" : "text/plain") + "; charset=UTF-8";
			byte[] b = r instanceof byte[] ? (byte[]) r : s.getBytes(U);
			ex.getResponseHeaders().set("Content-Type", ct);
			ex.sendResponseHeaders(r == null ? 404 : r instanceof Exception ? 500 : 200, b.length == 0 ? -1 : b.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void params(String s, Map<String, String> q) {
		if (s == null || s.isEmpty())
			return;
		for (String p : s.split("&")) {
			int i = p.indexOf('=');
			q.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, U);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static Object answer(String path, Map<String, String> q) {
		if (path.startsWith("/img/"))
			return png;
		if (path.startsWith("/update/data/"))
			return files.get(path.substring(13));
		switch (path) {
		case "/servlet/GolfSynchronous": return golf(q.getOrDefault("type", ""), q);
		case "/servlet/RetrieveMobilePassword": return member(q.get("member")) != null ? "t" : "f";
		case "/Weibos.do": return weibo(q);
		case "/update/isconnect.txt": return "1";
		case "/update/version.txt": return version;
		case "/update/files.txt": return String.join("\n", files.keySet());
		}
		return null;
	}

	static String golf(String type, Map<String, String> q) {
		StringBuilder x = new StringBuilder("<l>");
		Map<String, String> m = new HashMap<>();
		Matcher t = TAG.matcher(q.getOrDefault("xmlcontent", ""));
		while (t.find())
			m.put(t.group(1), t.group(2));
		Court c = courts.get(num(q.get("golfid")));
		Member mb = member(q.get("mobile"));
		if (mb != null && !mb.mobile.equals(q.get("mobile")))
			mb = null;
		int d;
		switch (type) {
		case "GetLastNews":
			for (String[] n : news)
				el(x, "n", n[1], "s", n[2], "t", date(num(n[3])));
			break;
		case "GetCourtRelated":
			for (Court k : courts.values())
				if (k.city == num(q.get("cityid")))
					el(x, "g", k.id, "n", k.f[3], "p", low(k, 0), "i", k.f[8], "t", k.f[9]);
			break;
		case "GetCourtDetailed":
			if (c == null)
				break;
			String[] in = c.f[12].split("~");
			el(x, "t", c.f[10], "i", c.f[8], "r", c.f[9], "a", c.f[11], "c", in[0]);
			for (int i = 1; i < in.length; i++)
				el(x, "br", in[i]);
			break;
		case "GetCourtDate":
			for (d = 0; c != null && d < DAYS; d++) {
				int hi = 0, left = 0;
				for (int i = 0; i < SLOTS; i++) {
					hi = Math.max(hi, c.price[d][i]);
					left += c.places[d][i];
				}
				el(x, "t", date(d), "p", low(c, d), "m", hi, "h", left);
			}
			break;
		case "GetCourtSpecificDate":
			d = day(q.get("time"));
			for (int i = 0; i < SLOTS; i++)
				el(x, "p", c == null || d < 0 ? 0 : c.price[d][i], "n", c == null || d < 0 ? 0 : c.places[d][i]);
			break;
		case "GetGolfMember":
			for (Member k : members)
				if (String.valueOf(k.id).equals(q.get("member")))
					el(x, "m", k.name);
			break;
		case "GetMyScheduled":
		case "GetMyHistoryScheduled":
			boolean now = type.equals("GetMyScheduled");
			for (Order o : orders)
				if (o.mobile.equals(q.get("mobile")) && o.date.compareTo(date(0)) >= 0 == now) {
					if (now)
						el(x, "gid", o.id);
					el(x, "n", o.court, "p", o.price, "u", o.date, "ud", o.time, "un", o.people, "t", o.total, "m", o.name, "me", o.msg);
					if (now)
						el(x, "py", o.paid ? 1 : 0);
				}
			break;
		case "GetGolfImgurl":
			for (int i = 1; c != null && i <= num(c.f[7]); i++)
				el(x, "i", base + "/img/court_" + c.id + "_" + i + ".png");
			break;
		case "GetGolfSiteImg":
			for (Court k : courts.values())
				for (String[] w : k.fairways)
					if (w[1].equals(q.get("gsid")))
						for (int i = 1; i <= w[4].split(",").length; i++)
							el(x, "u", base + "/img/hole_" + w[1] + "_" + i + ".png");
			break;
		case "GetAdminGolf":
			for (String id : mb == null ? new String[0] : mb.admin.split(","))
				if (courts.containsKey(num(id)))
					el(x, "n", id, "ns", courts.get(num(id)).f[3], "p", low(courts.get(num(id)), 0));
			break;
		case "SetGolfOrder": return order(m);
		case "DeleteGolfOrder":
			for (Order o : orders)
				if (o.id == num(q.get("goid")) && o.date.compareTo(date(0)) >= 0) {
					orders.remove(o);
					if ((d = day(o.date)) >= 0)
						courts.get(o.court).places[d][o.slot] += o.people;
					return "t";
				}
			return "f";
		case "SetAdminGolfPrices":
		case "SetSingleAdminGolfPrices":
			c = courts.get(num(m.get("gid")));
			d = day(m.get("t"));
			if (c == null || d < 0)
				return "f";
			if (type.startsWith("SetSingle")) {
				int s = slot(m.get("uds"));
				if (s < 0)
					return "f";
				set(c, d, s, m.get("p"), m.get("nm"));
			} else
				for (int i = 0; i < SLOTS; i++) {
					String k = m.containsKey("p1") || m.containsKey("nm1") ? "" + (i + 1) : "";
					set(c, d, i, m.get("p" + k), m.get("nm" + k));
				}
			return "t";
		case "SetMemberPassword":
			String pw = q.getOrDefault("newpassword", "");
			if (mb == null || !mb.pw.equals(q.get("password")) || pw.isEmpty())
				return "f";
			mb.pw = pw;
			return "t";
		default:
			return null;
		}
		return x.append("</l>").toString();
	}

	/** SetGolfOrder: takes the places from the slot; a closed court, an unpriced slot or too few places fail. */
	static String order(Map<String, String> m) {
		Court c = courts.get(num(m.get("g")));
		int d = day(m.get("d")), s = slot(m.get("t")), n = num(m.get("n"));
		if (c == null || d < 0 || s < 0 || n <= 0 || c.f[8].equals("1") || c.price[d][s] <= 0 || c.places[d][s] < n)
			return "f";
		c.places[d][s] -= n;
		Order o = new Order();
		o.id = nextOrder++;
		o.court = c.id;
		o.date = date(d);
		o.time = m.get("t");
		o.slot = s;
		o.people = n;
		o.price = num(m.get("p"));
		o.total = num(m.get("z"));
		o.name = m.getOrDefault("f", "");
		o.mobile = m.getOrDefault("m", "");
		o.msg = m.getOrDefault("r", "");
		orders.add(o);
		return "t" + o.id;
	}

	static void set(Court c, int d, int s, String price, String people) {
		if (num(price) >= 0)
			c.price[d][s] = num(price);
		if (num(people) >= 0)
			c.places[d][s] = num(people);
	}

	static String weibo(Map<String, String> q) {
		Member m = member(q.get("name"));
		String pw = q.getOrDefault("password", "");
		switch (q.getOrDefault("act", "")) {
		case "login":
			return "{\"code\":" + (m == null ? 404 : m.locked ? 402 : !m.pw.equals(pw) ? 403 : 200 + ",\"member\":" + m.id) + "}";
		case "reg":
			String name = q.getOrDefault("name", "").trim();
			if (name.isEmpty() || pw.isEmpty())
				return "{\"code\":400}";
			if (m != null)
				return "{\"code\":409}";
			m = new Member();
			m.id = nextMember++;
			m.mobile = m.nick = m.name = name;
			m.pw = pw;
			m.admin = "";
			members.add(m);
			return "{\"code\":200,\"member\":" + m.id + "}";
		case "waccounts":
			StringBuilder j = new StringBuilder();
			for (Member k : members)
				if (String.valueOf(k.id).equals(q.get("member")) && k.pw.equals(pw))
					for (String[] a : accounts)
						if (a[1].equals(q.get("member")))
							j.append(j.length() > 0 ? "," : "").append(String.format("{\"waccount\":%s,\"userid\":\"%s\",\"name\":\"%s\",\"type\":%s,\"nick\":\"%s\",\"token\":\"token%1$s\",\"secret\":\"secret%1$s\",\"avatar\":\"%s/img/avatar_%1$s.png\"}",
									a[2], a[4], a[5], a[3], a[6], base));
			return "[" + j + "]";
		}
		return null;
	}

	/** The member with that mobile or nickname. */
	static Member member(String name) {
		for (Member m : members)
			if (m.mobile.equals(name) || m.nick.equals(name))
				return m;
		return null;
	}

	static int low(Court c, int d) {
		int lo = 0;
		for (int p : c.price[d])
			if (p > 0 && (lo == 0 || p < lo))
				lo = p;
		return lo;
	}

	/** Appends tag, value pairs as elements; & < > are dropped from values. */
	static void el(StringBuilder x, Object... kv) {
		for (int i = 0; i < kv.length; i += 2)
			x.append('<').append(kv[i]).append('>').append(String.valueOf(kv[i + 1]).replaceAll("[&<>]", "")).append("</").append(kv[i]).append('>');
	}

	static String date(int offset) {
		return today.plusDays(offset).toString();
	}

	/** Index of a known day (0 = today .. 6), else -1. */
	static int day(String date) {
		try {
			long d = ChronoUnit.DAYS.between(today, LocalDate.parse(date.trim()));
			return d >= 0 && d < DAYS ? (int) d : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/** Slot index of H:MM (6:00 = 0 .. 15:30 = 19), else -1. */
	static int slot(String t) {
		Matcher m = Pattern.compile("(\\d{1,2}):(\\d\\d)").matcher(t == null ? "" : t.trim());
		if (!m.matches())
			return -1;
		int h = num(m.group(1)), mm = num(m.group(2));
		return h >= 6 && h <= 15 && (mm == 0 || mm == 30) ? (h - 6) * 2 + mm / 30 : -1;
	}

	static int num(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
