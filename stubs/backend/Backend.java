/*
 * Stand-in for the app's backend (no such server can be had): the state and the actions of the
 * local server in BackendServer. Users with passwords, verification codes, an outbox of the SMS a
 * real server would send, the statistics events uploaded, and the content and configuration read
 * from the data files in stubs/backend/data. Every reply is the XML the app's parsers read:
 * <response><info status=".." message=".."/>...</response>, status 0 = success.
 */
package backend;

import com.android.wangcai.util.PasswordCipher;
import com.android.wangcai.util.PhoneValidator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Backend {
	static final int ERR_PARAM = 1, ERR_SIGN = 2, ERR_ACTION = 3, ERR_NO_USER = 1001, ERR_PASSWORD = 1002,
			ERR_CODE = 1003, ERR_TOO_OFTEN = 1004, ERR_NO_TOPIC = 1005;
	static final int INFO_PAGE_SIZE = 4, TOPIC_PAGE_SIZE = 4, ARTICLE_PAGE_SIZE = 4, CARD_PAGE_SIZE = 6;
	static final long CODE_INTERVAL_MS = 60 * 1000L, CODE_VALID_MS = 10 * 60 * 1000L;

	private final Element content;
	private final Element config;
	private final String baseUrl;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> users = new HashMap<String, String>();
	private final Map<String, String> devices = new HashMap<String, String>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Long> codeTimes = new HashMap<String, Long>();
	private final List<String[]> outbox = new ArrayList<String[]>();
	private final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

	Backend(File dataDir, String baseUrl) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		content = factory.newDocumentBuilder().parse(new File(dataDir, "content.xml")).getDocumentElement();
		config = factory.newDocumentBuilder().parse(new File(dataDir, "config.xml")).getDocumentElement();
		this.baseUrl = baseUrl;
	}

	// ---- for tests and the log ----

	public synchronized void addUser(String phone, String password) {
		users.put(phone, password);
	}

	public synchronized String getPassword(String phone) {
		return users.get(phone);
	}

	/** Texts of the SMS sent to a phone, oldest first. */
	public synchronized List<String> getSms(String phone) {
		List<String> texts = new ArrayList<String>();
		for (String[] sms : outbox) {
			if (sms[0].equals(phone)) {
				texts.add(sms[1]);
			}
		}
		return texts;
	}

	/** The code of the last verification SMS sent to a phone, or null. */
	public synchronized String getLastCode(String phone) {
		return codes.get(phone);
	}

	public synchronized List<Map<String, String>> getEvents() {
		return new ArrayList<Map<String, String>>(events);
	}

	/** The decoded parameters of every /api request so far (plus "_method"). */
	public synchronized List<Map<String, String>> getRequests() {
		return new ArrayList<Map<String, String>>(requests);
	}

	// ---- actions ----

	synchronized String handle(String method, Map<String, String> p, String signKey) {
		Map<String, String> logged = new HashMap<String, String>(p);
		logged.put("_method", method);
		requests.add(logged);
		if (!BackendServer.verifySign(p, signKey)) {
			return reply(ERR_SIGN, "签名错误", "");
		}
		String m = p.get("m");
		try {
			if ("auto_register".equals(m)) {
				return autoRegister(p.get("imei"));
			} else if ("user_login".equals(m)) {
				return login(p.get("phone_number"), decrypt(p.get("pwd")));
			} else if ("get_ver_code".equals(m)) {
				return sendCode(p.get("phone_number"));
			} else if ("set_pwd".equals(m)) {
				return setPassword(p.get("phone_number"), p.get("ver_code"), decrypt(p.get("pwd")));
			} else if ("change_pwd".equals(m)) {
				return changePassword(p.get("phone_number"), decrypt(p.get("old_pwd")), decrypt(p.get("new_pwd")));
			} else if ("lost_pwd".equals(m)) {
				return lostPassword(p.get("phone_number"));
			} else if ("upload_statistic".equals(m)) {
				return uploadEvents(p.get("data"));
			} else if ("get_business_info".equals(m)) {
				return businesses();
			} else if ("get_credit_card_list".equals(m)) {
				return creditCards(number(p, "page", 0));
			} else if ("get_information".equals(m)) {
				return informations(number(p, "info_type", 1), number(p, "page", 0));
			} else if ("get_topic_list".equals(m)) {
				return topics(number(p, "page", 0));
			} else if ("get_topic_detail".equals(m)) {
				return topicDetail(number(p, "topic_id", -1), number(p, "page", 0));
			} else if ("get_banks_info".equals(m)) {
				return configGroup("banks", number(p, "cfg_version", 0));
			} else if ("get_banks_service".equals(m)) {
				return configGroup("services", number(p, "cfg_version", 0));
			} else if ("get_bank_service_type".equals(m)) {
				return configGroup("service_types", number(p, "cfg_version", 0));
			} else if ("get_matche_rule_v2".equals(m)) {
				return configGroup("matche_rule", number(p, "cfg_version", 0));
			}
			return reply(ERR_ACTION, "未知的请求", "");
		} catch (IllegalArgumentException e) {
			return reply(ERR_PARAM, "参数错误", "");
		}
	}

	private String autoRegister(String imei) {
		String uid = imei == null || imei.isEmpty() ? null : devices.get(imei);
		if (uid == null) {
			uid = "d-" + (devices.size() + 1) + "-" + Integer.toHexString(random.nextInt(0x10000));
			if (imei != null && !imei.isEmpty()) {
				devices.put(imei, uid);
			}
		}
		return reply(0, "", "<user uid=\"" + uid + "\"/>");
	}

	private String login(String phone, String pwd) {
		checkPhone(phone);
		if (!users.containsKey(phone)) {
			return reply(ERR_NO_USER, "该手机号未注册", "");
		}
		if (!users.get(phone).equals(pwd)) {
			return reply(ERR_PASSWORD, "手机号或密码错误", "");
		}
		return reply(0, "登录成功", "");
	}

	private String sendCode(String phone) {
		checkPhone(phone);
		Long last = codeTimes.get(phone);
		if (last != null && System.currentTimeMillis() - last < CODE_INTERVAL_MS) {
			return reply(ERR_TOO_OFTEN, "验证码已发送，请稍后再试", "");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		codeTimes.put(phone, System.currentTimeMillis());
		outbox.add(new String[] { phone, "验证码 " + code + "，10分钟内有效。" });
		return reply(0, "验证码已发送", "");
	}

	private String setPassword(String phone, String code, String pwd) {
		checkPhone(phone);
		Long sent = codeTimes.get(phone);
		if (code == null || !code.equals(codes.get(phone))
				|| System.currentTimeMillis() - sent > CODE_VALID_MS) {
			return reply(ERR_CODE, "验证码错误或已过期", "");
		}
		checkPassword(pwd);
		users.put(phone, pwd);
		codes.remove(phone);
		return reply(0, "设置成功", "");
	}

	private String changePassword(String phone, String oldPwd, String newPwd) {
		checkPhone(phone);
		if (!users.containsKey(phone)) {
			return reply(ERR_NO_USER, "该手机号未注册", "");
		}
		if (!users.get(phone).equals(oldPwd)) {
			return reply(ERR_PASSWORD, "原密码错误", "");
		}
		checkPassword(newPwd);
		users.put(phone, newPwd);
		return reply(0, "修改成功", "");
	}

	/** Sends the current password to the phone (it is not reset, so a copy kept on the device stays valid). */
	private String lostPassword(String phone) {
		checkPhone(phone);
		if (!users.containsKey(phone)) {
			return reply(ERR_NO_USER, "该手机号未注册", "");
		}
		outbox.add(new String[] { phone, "您的密码是 " + users.get(phone) + "，请妥善保管。" });
		return reply(0, "密码已发送到您的手机", "");
	}

	private String uploadEvents(String data) {
		List<Map<String, String>> received = new ArrayList<Map<String, String>>();
		try {
			for (JsonElement element : JsonParser.parseString(data).getAsJsonArray()) {
				JsonObject object = element.getAsJsonObject();
				if (!object.has("event") || !object.has("time")) {
					throw new IllegalArgumentException("event and time are required");
				}
				Map<String, String> event = new HashMap<String, String>();
				for (Map.Entry<String, JsonElement> field : object.entrySet()) {
					event.put(field.getKey(), field.getValue().getAsString());
				}
				received.add(event);
			}
		} catch (RuntimeException e) {
			return reply(ERR_PARAM, "数据格式错误", "");
		}
		events.addAll(received);
		return reply(0, "", "");
	}

	private String businesses() {
		StringBuilder body = new StringBuilder();
		for (Element b : children(content, "business")) {
			String page = b.getAttribute("page");
			body.append("<business").append(attr("id", b.getAttribute("id"))).append(attr("type", b.getAttribute("type")))
					.append(attr("name", b.getAttribute("name")))
					.append(attr("iconUrl", imageUrl(b.getAttribute("icon"))))
					.append(attr("itemUrl", page.isEmpty() ? "" : baseUrl + "/page/" + page + ".html")).append("/>");
		}
		return reply(0, "", body.toString());
	}

	private String creditCards(int page) {
		List<Element> cards = children(content, "credit_card");
		StringBuilder body = new StringBuilder("<credit_card_list currentPage=\"" + page + "\" totalPage=\""
				+ pages(cards.size(), CARD_PAGE_SIZE) + "\">");
		for (Element c : slice(cards, page, CARD_PAGE_SIZE)) {
			body.append("<credit_card").append(attr("icon_url", imageUrl(c.getAttribute("icon"))))
					.append(attr("bank_name", c.getAttribute("bank_name")))
					.append(attr("request_url", baseUrl + "/apply/" + c.getAttribute("page") + ".html")).append("/>");
		}
		return reply(0, "", body.append("</credit_card_list>").toString());
	}

	private String informations(int type, int page) {
		if (type < 1 || type > 3) {
			type = 1;
		}
		List<Element> recommended = new ArrayList<Element>();
		List<Element> list = new ArrayList<Element>();
		for (Element info : children(content, "information")) {
			if (info.getAttribute("type").equals(type + "")) {
				("1".equals(info.getAttribute("recommend")) ? recommended : list).add(info);
			}
		}
		StringBuilder body = new StringBuilder();
		// the recommend block must come before informations (InformationListParser)
		if (page == 0) {
			body.append("<recommend>");
			for (Element info : recommended) {
				body.append(article(info, "1"));
			}
			body.append("</recommend>");
		}
		body.append("<informations currentPage=\"" + page + "\" totalPage=\"" + pages(list.size(), INFO_PAGE_SIZE) + "\">");
		for (Element info : slice(list, page, INFO_PAGE_SIZE)) {
			body.append(article(info, "0"));
		}
		return reply(0, "", body.append("</informations>").toString());
	}

	private String topics(int page) {
		List<Element> topics = children(content, "topic");
		StringBuilder body = new StringBuilder("<topics currentPage=\"" + page + "\" totalPage=\""
				+ pages(topics.size(), TOPIC_PAGE_SIZE) + "\">");
		for (Element t : slice(topics, page, TOPIC_PAGE_SIZE)) {
			body.append("<topic").append(attr("id", t.getAttribute("id"))).append(attr("type", t.getAttribute("type")))
					.append(attr("imageUrl", imageUrl(t.getAttribute("image")))).append(attr("title", t.getAttribute("title")))
					.append(attr("desc", t.getAttribute("desc"))).append("/>");
		}
		return reply(0, "", body.append("</topics>").toString());
	}

	private String topicDetail(int topicId, int page) {
		for (Element t : children(content, "topic")) {
			if (t.getAttribute("id").equals(topicId + "")) {
				List<Element> articles = children(t, "article");
				StringBuilder body = new StringBuilder("<topics currentPage=\"" + page + "\" totalPage=\""
						+ pages(articles.size(), ARTICLE_PAGE_SIZE) + "\"" + attr("title", t.getAttribute("title"))
						+ attr("desc", t.getAttribute("desc")) + ">");
				for (Element a : slice(articles, page, ARTICLE_PAGE_SIZE)) {
					body.append(article(a, "0"));
				}
				return reply(0, "", body.append("</topics>").toString());
			}
		}
		return reply(ERR_NO_TOPIC, "专题不存在", "");
	}

	/** The group's element when the client's version is older than the server's, else info only. */
	private String configGroup(String name, int clientVersion) {
		Element group = children(config, name).get(0);
		if (clientVersion >= Integer.parseInt(group.getAttribute("cfg_version"))) {
			return reply(0, "已是最新", "");
		}
		StringBuilder body = new StringBuilder();
		write(group, body);
		return reply(0, "", body.toString());
	}

	// ---- pages the content links to ----

	/** The HTML page at a path under /page/, /apply/ or /article/, or null. */
	synchronized String page(String path) {
		String[] parts = path.replaceFirst("^/", "").replaceFirst("\\.html$", "").split("/");
		if (parts.length != 2) {
			return null;
		}
		List<Element> candidates = new ArrayList<Element>();
		String key = "page";
		if ("page".equals(parts[0])) {
			candidates = children(content, "business");
			candidates.addAll(children(content, "document"));
		} else if ("apply".equals(parts[0])) {
			candidates = children(content, "credit_card");
		} else if ("article".equals(parts[0])) {
			key = "id";
			candidates.addAll(children(content, "information"));
			for (Element t : children(content, "topic")) {
				candidates.addAll(children(t, "article"));
			}
		}
		for (Element e : candidates) {
			if (e.getAttribute(key).equals(parts[1])) {
				String title = e.hasAttribute("title") ? e.getAttribute("title")
						: e.hasAttribute("name") ? e.getAttribute("name") : e.getAttribute("bank_name") + "信用卡申请";
				String image = e.hasAttribute("image") ? e.getAttribute("image") : e.getAttribute("icon");
				return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(title)
						+ "</title></head><body><h1>" + escape(title) + "</h1><img src=\"" + imageUrl(image)
						+ "\"/><p>" + escape(e.getAttribute("desc")) + "</p></body></html>";
			}
		}
		return null;
	}

	// ---- helpers ----

	private String reply(int status, String message, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><info status=\"" + status + "\""
				+ attr("message", message) + "/>" + body + "</response>";
	}

	private String article(Element e, String isRecommend) {
		return "<information" + attr("id", e.getAttribute("id")) + attr("imageUrl", imageUrl(e.getAttribute("image")))
				+ attr("title", e.getAttribute("title")) + attr("desc", e.getAttribute("desc"))
				+ attr("isRecommend", isRecommend) + attr("itemUrl", baseUrl + "/article/" + e.getAttribute("id") + ".html")
				+ "/>";
	}

	private String imageUrl(String name) {
		return baseUrl + "/static/" + name + ".png";
	}

	private static String decrypt(String encrypted) {
		String plain = encrypted == null ? null : PasswordCipher.decrypt(encrypted, PasswordCipher.DEFAULT_KEY);
		if (plain == null) {
			throw new IllegalArgumentException("password not readable");
		}
		return plain;
	}

	private static void checkPhone(String phone) {
		if (phone == null || !PhoneValidator.isValidPhone(phone)) {
			throw new IllegalArgumentException("phone");
		}
	}

	private static void checkPassword(String pwd) {
		if (!PhoneValidator.isValidPassword(pwd)) {
			throw new IllegalArgumentException("password");
		}
	}

	private static int number(Map<String, String> p, String name, int absent) {
		String value = p.get(name);
		int n = value == null || value.isEmpty() ? absent : Integer.parseInt(value);
		if (n < 0 && absent >= 0) {
			throw new IllegalArgumentException(name);
		}
		return n;
	}

	private static int pages(int count, int size) {
		return (count + size - 1) / size;
	}

	private static List<Element> slice(List<Element> list, int page, int size) {
		int from = Math.min(page * size, list.size());
		return list.subList(from, Math.min(from + size, list.size()));
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(name)) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	private static void write(Element e, StringBuilder out) {
		out.append('<').append(e.getTagName());
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			out.append(attr(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue()));
		}
		out.append('>');
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				write((Element) nodes.item(i), out);
			}
		}
		out.append("</").append(e.getTagName()).append('>');
	}

	private static String attr(String name, String value) {
		return " " + name + "=\"" + escape(value) + "\"";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
