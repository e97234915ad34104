// Stand-in for the app's backend (REST API, stop list SOAP service, stop photos and payment methods page), for local runs and tests.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the calls of the app's APIService, the pgGetCollectoStopsIfNeeded SOAP call, the stop
 * photos and the payment methods page. Users, orders, ratings and spent promo codes live in memory;
 * stops, promo codes, cards on file, the timetable and the photo are read from the data folder at
 * start. The caller is named by the Authorization header, "phone:" followed by the phone number.
 * Orders move through their states by the control call POST control/dispatch, as a dispatcher would
 * move them.
 * Requests are handled one at a time on the server's own thread.
 */
public final class BackendServer {

	static final int OK = 0, UNKNOWN_USER = 1, USER_EXISTS = 2, ORDER_EXISTS = 3, CANNOT_BE_MADE = 4,
			NOT_FOUND = 5, BAD_REQUEST = 6, CANNOT_CANCEL = 7, CARD_REFUSED = 8, NO_CARD = 9,
			PROMO_NOT_FOUND = 10, PROMO_INVALID = 11;

	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Set<String> STATES = Set.of("PENDING", "SEARCHING", "ASSIGNED", "APPROACHING",
			"IMMINENT", "ARRIVED", "ON BOARD", "FINISHED", "NOT SERVED", "NO SHOW", "CUSTOMER CANCELLED");
	/** The states in which the app offers to cancel (OnGoingOrderFragment.isCancellationAllowed). */
	private static final Set<String> CANCELLABLE = Set.of("PENDING", "SEARCHING", "ASSIGNED", "APPROACHING", "ARRIVED");
	private static final Set<String> WITH_TAXI = Set.of("ASSIGNED", "APPROACHING", "IMMINENT", "ARRIVED", "ON BOARD", "FINISHED");
	private static final Set<String> ENDED = Set.of("FINISHED", "NOT SERVED", "NO SHOW", "CUSTOMER CANCELLED");
	/** PaymentMethod.CREDIT_CARD's web service id. */
	private static final String CARD_PAYMENT = "IN-APP";
	private static final Pattern PHOTO = Pattern.compile("/photos/\\((\\d+)\\)\\.JPG");

	private record Stop(int number, String name, double latitude, double longitude, String postcode, String city) {}

	private record PromoCode(int amount, boolean valid) {}

	private static final class Account {
		JsonObject user;
		JsonArray favorites;
		final List<Ride> rides = new ArrayList<>();
	}

	/** An order as the app sent it (plus its id, state, taxi id and amount), and the taxi's position. */
	private static final class Ride {
		final String phone;
		final JsonObject order;
		JsonObject taxi = new JsonObject();

		Ride(String phone, JsonObject order) {
			this.phone = phone;
			this.order = order;
		}

		String state() { return text(order, "stateOrder"); }
	}

	private final Gson gson = new Gson();
	private final Map<Integer, Stop> stops = new LinkedHashMap<>();
	private final Map<String, PromoCode> promoCodes = new HashMap<>();
	private final Map<String, Boolean> cardAccepted = new HashMap<>();
	private final LocalTime open, close;
	private final byte[] photo;

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<Long, Ride> rides = new HashMap<>();
	private final Map<String, Set<String>> spentPromoCodes = new HashMap<>();
	private long nextOrderId = 1;
	private HttpServer server;

	private BackendServer(Path dataDir) throws IOException {
		for (String[] row : rows(dataDir.resolve("stops.txt"))) {
			int number = Integer.parseInt(row[0]);
			stops.put(number, new Stop(number, row[1], Double.parseDouble(row[2]), Double.parseDouble(row[3]), row[4], row[5]));
		}
		for (String[] row : rows(dataDir.resolve("promocodes.txt"))) {
			promoCodes.put(row[0].toUpperCase(Locale.ROOT), new PromoCode(Integer.parseInt(row[1]), row[2].equals("valid")));
		}
		for (String[] row : rows(dataDir.resolve("cards.txt"))) {
			cardAccepted.put(row[0], row[1].equals("accepted"));
		}
		Map<String, String> timetable = new HashMap<>();
		for (String[] row : rows(dataDir.resolve("timetable.txt"))) {
			timetable.put(row[0], row[1]);
		}
		open = LocalTime.parse(timetable.get("open"));
		close = LocalTime.parse(timetable.get("close"));
		photo = Files.readAllBytes(dataDir.resolve("stop.png"));
	}

	/** Starts a server on 127.0.0.1:port (0 picks a free port) with the data read from dataDir. */
	public static BackendServer start(int port, Path dataDir) throws IOException {
		BackendServer backend = new BackendServer(dataDir);
		backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		backend.server.createContext("/", backend::handle);
		backend.server.start();
		return backend;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Arguments: port (default 18080), data folder (default stubs/backend/data). Runs until killed. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/backend/data");
		BackendServer backend = start(port, dataDir);
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port() + "/ (data: " + dataDir + ")");
	}

	////////////////////// ROUTING //////////////////////

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			Matcher photoPath = PHOTO.matcher(path);
			if (method.equals("POST") && path.equals("/soap")) {
				ex.getRequestBody().readAllBytes();
				send(ex, 200, "text/xml; charset=utf-8", soapAnswer().getBytes(UTF_8));
			} else if (method.equals("GET") && photoPath.matches()) {
				boolean known = stops.containsKey(Integer.valueOf(photoPath.group(1)));
				send(ex, known ? 200 : 404, known ? "image/png" : null, known ? photo : new byte[0]);
			} else if (method.equals("GET") && path.equals("/paymentMethods")) {
				send(ex, 200, "text/html; charset=utf-8", paymentMethodsPage(query(ex).get("phone")).getBytes(UTF_8));
			} else {
				JsonObject answer = answer(method + " " + path, caller(ex), ex);
				if (answer == null) {
					send(ex, 404, null, new byte[0]);
				} else {
					send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(UTF_8));
				}
			}
		} finally {
			ex.close();
		}
	}

	private JsonObject answer(String route, String phone, HttpExchange ex) throws IOException {
		try {
			return switch (route) {
				case "POST /addUser" -> addUser(phone, body(ex));
				case "GET /findUser" -> findUser(phone);
				case "PUT /updateUser" -> updateUser(phone, body(ex));
				case "POST /addOrder" -> addOrder(phone, body(ex));
				case "POST /checkPromoCode" -> checkPromoCode(phone, body(ex));
				case "GET /getOrderStatus" -> orderStatus(ride(phone, query(ex).get("idOrder")));
				case "DELETE /cancelOrder" -> cancelOrder(ride(phone, query(ex).get("idOrder")));
				case "POST /setRating" -> setRating(phone, body(ex));
				case "GET /getTimetable" -> timetable();
				case "PUT /setAppVersion" -> code(text(body(ex), "appVersion") != null ? OK : BAD_REQUEST);
				case "POST /control/dispatch" -> dispatch(body(ex));
				default -> null;
			};
		} catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
			return code(BAD_REQUEST);
		}
	}

	////////////////////// USERS //////////////////////

	private JsonObject addUser(String phone, JsonObject body) {
		if (phone == null) return code(UNKNOWN_USER);
		if (accounts.containsKey(phone)) return code(USER_EXISTS);
		JsonObject user = object(body, "user");
		if (user == null) return code(BAD_REQUEST);
		Account account = new Account();
		account.user = user;
		account.favorites = body.get("addressFavorites") instanceof JsonArray list ? list : new JsonArray();
		accounts.put(phone, account);
		return code(OK);
	}

	private JsonObject findUser(String phone) {
		Account account = phone == null ? null : accounts.get(phone);
		if (account == null) return code(UNKNOWN_USER);
		JsonArray orders = new JsonArray();
		account.rides.forEach(ride -> orders.add(ride.order));
		JsonObject answer = code(OK);
		answer.add("user", account.user);
		answer.add("orders", orders);
		answer.add("addressFavorites", account.favorites);
		return answer;
	}

	/** Replaces the profile and the favourites; the orders in the body are the app's copies and are not taken. */
	private JsonObject updateUser(String phone, JsonObject body) {
		Account account = phone == null ? null : accounts.get(phone);
		if (account == null) return code(UNKNOWN_USER);
		JsonObject user = object(body, "user");
		if (user != null) account.user = user;
		if (body.get("addressFavorites") instanceof JsonArray list) account.favorites = list;
		return code(OK);
	}

	////////////////////// ORDERS //////////////////////

	private JsonObject addOrder(String phone, JsonObject order) {
		Account account = phone == null ? null : accounts.get(phone);
		if (account == null) return code(UNKNOWN_USER);
		LocalDateTime dateTime = dateTime(text(order, "datetime"));
		JsonObject stop = object(order, "collectoStop");
		Integer stopNumber = stop != null && stop.has("number") ? stop.get("number").getAsInt() : null;
		if (dateTime == null || !isOpen(dateTime.toLocalTime()) || !stops.containsKey(stopNumber)) {
			return code(CANNOT_BE_MADE);
		}
		for (Ride ride : account.rides) {
			if (!ENDED.contains(ride.state()) && dateTime.equals(dateTime(text(ride.order, "datetime")))) {
				return code(ORDER_EXISTS);
			}
		}
		if (CARD_PAYMENT.equals(text(order, "paymentType"))) {
			Boolean accepted = cardAccepted.get(phone);
			if (accepted == null) return code(NO_CARD);
			if (!accepted) return code(CARD_REFUSED);
		}
		long id = nextOrderId++;
		order.addProperty("idOrder", id);
		order.addProperty("stateOrder", "PENDING");
		Ride ride = new Ride(phone, order);
		account.rides.add(ride);
		rides.put(id, ride);
		String promoCode = text(order, "promoCode");
		if (promoCode != null) {
			spentPromoCodes.computeIfAbsent(phone, p -> new HashSet<>()).add(promoCode.trim().toUpperCase(Locale.ROOT));
		}
		JsonObject answer = code(OK);
		answer.addProperty("idOrder", id);
		return answer;
	}

	/** The open window includes both ends and crosses midnight when it closes before it opens. */
	private boolean isOpen(LocalTime time) {
		boolean afterOpen = !time.isBefore(open), beforeClose = !time.isAfter(close);
		return open.isAfter(close) ? afterOpen || beforeClose : afterOpen && beforeClose;
	}

	/** The phone is the body's "phone", else the caller's. */
	private JsonObject checkPromoCode(String caller, JsonObject body) {
		if (caller == null) return code(UNKNOWN_USER);
		String phone = text(body, "phone") != null ? text(body, "phone") : caller;
		String key = text(body, "promoCode") != null ? text(body, "promoCode").trim().toUpperCase(Locale.ROOT) : "";
		PromoCode promoCode = promoCodes.get(key);
		if (promoCode == null) return code(PROMO_NOT_FOUND);
		if (!promoCode.valid() || spentPromoCodes.getOrDefault(phone, Set.of()).contains(key)) return code(PROMO_INVALID);
		JsonObject answer = code(OK);
		answer.addProperty("amount", promoCode.amount());
		return answer;
	}

	/** The caller's order with that id, or null. */
	private Ride ride(String phone, String idOrder) {
		Ride ride = idOrder == null ? null : rides.get(Long.parseLong(idOrder.trim()));
		return ride != null && ride.phone.equals(phone) ? ride : null;
	}

	/** Before a taxi is given the answer's taxi holds only orderState and amount. */
	private JsonObject orderStatus(Ride ride) {
		if (ride == null) return code(NOT_FOUND);
		JsonObject taxi = ride.taxi.deepCopy();
		taxi.addProperty("orderState", ride.state());
		taxi.addProperty("amount", ride.order.has("amount") ? ride.order.get("amount").getAsInt() : 0);
		JsonObject answer = code(OK);
		answer.add("taxi", taxi);
		return answer;
	}

	private JsonObject cancelOrder(Ride ride) {
		if (ride == null) return code(NOT_FOUND);
		if (!CANCELLABLE.contains(ride.state())) return code(CANNOT_CANCEL);
		ride.order.addProperty("stateOrder", "CUSTOMER CANCELLED");
		return code(OK);
	}

	/** The scores are kept on the order as "rating", which findUser's orders then carry. */
	private JsonObject setRating(String phone, JsonObject body) {
		Ride ride = ride(phone, text(body, "idOrder"));
		if (ride == null) return code(NOT_FOUND);
		JsonObject rating = new JsonObject();
		for (String score : new String[] {"driverQuality", "reservationSystem", "punctuality"}) {
			rating.addProperty(score, body.has(score) ? body.get(score).getAsInt() : 0);
		}
		ride.order.add("rating", rating);
		return code(OK);
	}

	/**
	 * Control call of the stand-in, not the app's: moves an order to a state and gives it a taxi and
	 * an amount, as a dispatcher would. From ASSIGNED to FINISHED the app draws the taxi and reads its
	 * number, so those states need a taxi with number, latitude and longitude, given now or before.
	 */
	private JsonObject dispatch(JsonObject body) {
		String idOrder = text(body, "idOrder");
		Ride ride = idOrder == null ? null : rides.get(Long.parseLong(idOrder.trim()));
		if (ride == null) return code(NOT_FOUND);
		String state = text(body, "orderState");
		JsonObject taxi = ride.taxi.deepCopy(), given = object(body, "taxi");
		for (String field : new String[] {"number", "latitude", "longitude"}) {
			if (given != null && given.has(field)) taxi.add(field, given.get(field));
		}
		Integer taxiNumber = taxi.has("number") ? taxi.get("number").getAsInt() : null;
		Integer amount = body.has("amount") ? body.get("amount").getAsInt() : null;
		boolean hasTaxi = taxiNumber != null && taxi.has("latitude") && taxi.has("longitude");
		if (state != null && (!STATES.contains(state) || WITH_TAXI.contains(state) && !hasTaxi)) return code(BAD_REQUEST);
		if (state != null) ride.order.addProperty("stateOrder", state);
		ride.taxi = taxi;
		if (taxiNumber != null) ride.order.addProperty("idTaxi", taxiNumber);
		if (amount != null) ride.order.addProperty("amount", amount);
		return code(OK);
	}

	private JsonObject timetable() {
		JsonObject timetable = new JsonObject();
		timetable.addProperty("open", open.toString());
		timetable.addProperty("close", close.toString());
		JsonObject answer = code(OK);
		answer.add("timetable", timetable);
		return answer;
	}

	/** The page of config_payment_methods_web_view_url (drawer item 4): the phone and its card on file. */
	private String paymentMethodsPage(String phone) {
		Boolean accepted = phone == null ? null : cardAccepted.get(phone);
		String card = accepted == null ? "No payment card on file." : "Payment card on file: " + (accepted ? "accepted." : "refused.");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>Payment methods</title></head><body><h1>Payment methods</h1><p>Phone: "
				+ escape(phone == null ? "" : phone) + "</p><p>" + card + "</p></body></html>";
	}

	////////////////////// SOAP //////////////////////

	/**
	 * The stop list as util/CollectoParserANSI reads it: a header line, then a line a stop,
	 * "latitude TAB longitude TAB Stop N° number 'name' TAB (number on 3 digits) postcode city",
	 * each line ending in CRLF. The CR is sent as &#13; so the XML parser keeps it.
	 */
	private String soapAnswer() {
		StringBuilder text = new StringBuilder("Latitude\tLongitude\tStop\tAddress\r\n");
		for (Stop stop : stops.values()) {
			text.append(String.format(Locale.ROOT, "%s\t%s\tStop N\u00b0 %d '%s'\t(%03d) %s %s\r\n", stop.latitude(),
					stop.longitude(), stop.number(), stop.name(), stop.number(), stop.postcode(), stop.city()));
		}
		String escaped = escape(text.toString()).replace("\r", "&#13;");
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body><pgGetCollectoStopsIfNeededResponse xmlns=\"urn:WS_Collecto\">"
				+ "<pgGetCollectoStopsIfNeededResult>" + escaped + "</pgGetCollectoStopsIfNeededResult>"
				+ "</pgGetCollectoStopsIfNeededResponse></soap:Body></soap:Envelope>";
	}

	////////////////////// HELPERS //////////////////////

	/** The phone named by the Authorization header ("phone:+32..."), or null for an anonymous caller. */
	private static String caller(HttpExchange ex) {
		String token = ex.getRequestHeaders().getFirst("Authorization");
		return token != null && token.startsWith("phone:") && token.length() > 6 ? token.substring(6).trim() : null;
	}

	private static JsonObject body(HttpExchange ex) throws IOException {
		return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The query's parameters; a raw '+' stays a '+' (the app writes phone numbers into addresses as they are). */
	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), UTF_8));
		}
		return query;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static JsonObject code(int code) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		return answer;
	}

	/** A member's text (numbers too), or null when it is missing or JSON null. */
	private static String text(JsonObject object, String name) {
		JsonElement element = object.get(name);
		return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
	}

	private static JsonObject object(JsonObject object, String name) {
		return object.get(name) instanceof JsonObject member ? member : null;
	}

	private static LocalDateTime dateTime(String text) {
		try {
			return text == null ? null : LocalDateTime.parse(text, DATE_TIME);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** The ';'-separated rows of a data file, skipping blank lines and '#' comments. */
	private static List<String[]> rows(Path file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file, UTF_8)) {
			if (!line.isBlank() && !line.trim().startsWith("#")) rows.add(line.trim().split("\\s*;\\s*"));
		}
		return rows;
	}
}
