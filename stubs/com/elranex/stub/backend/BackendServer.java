// Stands in for the rescuer back end (the server that AssistanceAPI calls); own code, state in memory.
package com.elranex.stub.backend;

import com.elranex.android.common.http.SignatureGenerator;
import com.elranex.android.rsa.constants.Constants;
import com.elranex.app.server.pojo.AppError;
import com.elranex.app.server.pojo.AppVersionResponse;
import com.elranex.app.server.pojo.UpdateType;
import com.elranex.app.server.pojo.vo.AppVersionVO;
import com.elranex.common.location.pojo.ClientType;
import com.elranex.common.location.pojo.LastLocationServiceResponse;
import com.elranex.common.location.pojo.vo.LastLocatioinVO;
import com.elranex.common.push.rest.pojo.BindPojo;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;
import com.elranex.common.server.security.annotation.IgnoreAppKeyChecking;
import com.elranex.common.server.security.annotation.ValidateToken;
import com.elranex.common.server.security.user.ThreadLocalToken;
import com.elranex.common.server.security.user.Token;
import com.elranex.common.server.security.user.token.SignedToken;
import com.elranex.dealer.restpojo.DealerPojo;
import com.elranex.dealer.restpojo.DealerPojoResponse;
import com.elranex.roadside.assistance.pojo.RoadsideAssistanceServiceResponse;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask.TaskStatus;
import com.elranex.roadside.assistance.pojo.vo.GroupedTasks;
import com.elranex.user.restpojo.UserLoginResponse;
import com.elranex.user.restpojo.UserResetPasswordResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * A loopback HTTP server answering every call of AssistanceAPI with the JSON of the app's response
 * classes. Requests are handled one at a time on the server's thread, so the state needs no locks.
 * Settings (system properties, read at each check): backend.tokenLifetimeSeconds (default 7 days),
 * backend.verifyCodeLifetimeSeconds (default 5 minutes).
 */
public class BackendServer {

	/** The error codes that the screens check and that AppError and HTTPError do not hold. */
	enum Err implements IError {
		USER_NOT_FOUND("user", "0005", "No user with this mobile"),
		WRONG_PASSWORD("user", "0006", "Wrong password"),
		TOKEN_EXPIRED("user", "0007", "The token has expired"),
		WRONG_VERIFY_CODE("user", "0020", "Wrong or unchecked verify code"),
		VERIFY_CODE_EXPIRED("user", "0025", "The verify code has expired"),
		BAD_PASSWORD("user", "0026", "The password must have 6 to 50 characters"),
		INVALID_TOKEN("user", "0032", "Missing or invalid token"),
		TASK_CLOSED("RA", "0002", "The task is already canceled or finished"),
		NOT_YOUR_TASK("RA", "0006", "No such task of this rescuer"),
		NO_DEALER("Dealer-Handler", "0005", "No dealer with this code");

		private final String ns, code, message;

		Err(String ns, String code, String message) {
			this.ns = ns;
			this.code = code;
			this.message = message;
		}

		public String getNamespace() { return ns; }
		/**
		 * Joins namespace and code, so USER_NOT_FOUND reports "user.0005" and TASK_CLOSED reports
		 * "RA.0002".
		 */
		public String getErrorCode() { return ns + "." + code; }
		public String getErrorMessage() { return message; }
	}

	/** Marks a handler: "METHOD /path". */
	@Retention(RetentionPolicy.RUNTIME)
	@interface Route {
		String value();
	}

	/**
	 * Carries an IError out of a check or handler; dispatch turns it into a FAILED BaseResponse
	 * sent with HTTP 200, not an HTTP error status.
	 */
	private static class Fail extends RuntimeException {
		final IError error;

		Fail(IError error) {
			super(error.getErrorCode());
			this.error = error;
		}
	}

	/** A rescuer account; the data file gives the public fields, the rest is what the rescuer did since. */
	public static class Rescuer {
		public String mobile, password, dealerCode;
		public long uid, aid;
		public String code;
		/**
		 * Set by requestReset and compared with the clock in checkReset.
		 */
		long codeTime;
		/**
		 * Set only by checkReset; reset requires it and then clears it together with the code.
		 */
		boolean codeChecked;
		/**
		 * Replaced by each push bind call; location is replaced by each location report.
		 */
		public BindPojo bind;
		public LastLocatioinVO location;
	}

	public static class VersionRecord {
		public UpdateType type;
		public String version, url, notes;
		public boolean isForceUpdate;
	}

	/** The data file. Task times there are minutes from the server's start (negative: before it). */
	public static class Data {
		public List<Rescuer> rescuers;
		public List<DealerPojo> dealers;
		public List<Map<String, Object>> tasks;
		public List<VersionRecord> versions;
	}

	/**
	 * These fields hold minute offsets in the data file; the constructor turns them into epoch
	 * milliseconds before conversion.
	 */
	private static final String[] TIME_FIELDS = { "createTime", "delayEndTim", "cancelTime", "finishTime" };

	private final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Keyed by the Route value, e.g. "POST /api/ra/task/start"; two handlers with the same value
	 * would overwrite each other.
	 */
	private final Map<String, Method> routes = new HashMap<String, Method>();
	/**
	 * Only one app key is known, so any other appkey fails with APP_KEY_DO_NOT_EXIST.
	 */
	private final Map<String, String> appSecrets = Collections.singletonMap(Constants.APP_KEY, Constants.APP_SECRET);
	public final Data data;
	/**
	 * A TreeMap, so tasksOf and every list built from it return tasks in ascending id order.
	 */
	public final Map<Long, AssistanceTask> tasks = new TreeMap<Long, AssistanceTask>();
	/**
	 * Task id to owning rescuer's uid; move and tasksOf check ownership through it.
	 */
	public final Map<Long, Long> taskOwners = new HashMap<Long, Long>();
	private final SecureRandom random = new SecureRandom();
	private final String privateKey, publicKey;
	private HttpServer server;

	private BackendServer() throws Exception {
		// Unknown properties are ignored, so the data file and a bind body may carry fields the
		// target classes lack.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		for (Method m : getClass().getDeclaredMethods())
			if (m.isAnnotationPresent(Route.class))
				routes.put(m.getAnnotation(Route.class).value(), m);
		data = mapper.readValue(getClass().getResourceAsStream("backend-data.json"), Data.class);
		long start = System.currentTimeMillis();
		for (Map<String, Object> t : data.tasks) {
			// The owner's uid is taken out of the map and kept in taskOwners; a task without
			// "rescuer" makes the constructor fail with a NullPointerException.
			long owner = ((Number) t.remove("rescuer")).longValue();
			for (String f : TIME_FIELDS)
				if (t.containsKey(f))
					t.put(f, start + ((Number) t.get(f)).longValue() * 60000);
			AssistanceTask task = mapper.convertValue(t, AssistanceTask.class);
			tasks.put(task.getId(), task);
			taskOwners.put(task.getId(), owner);
		}
		// A new key pair is made on each start, so a token issued by an earlier run no longer
		// verifies and gets INVALID_TOKEN.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
		publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	/** Starts a server on 127.0.0.1 at port (0: a free one). */
	public static BackendServer start(int port) throws Exception {
		BackendServer s = new BackendServer();
		// Binds to the loopback address only; a backlog of 0 leaves the queue length to the system
		// default.
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public String getRootUrl() {
		// Reads the bound port, so after start(0) this gives the port that was actually chosen.
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Runs the server alone: port from the first argument, else 8080. */
	public static void main(String[] args) throws Exception {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		Rescuer r = s.data.rescuers.get(0);
		// Signs the path without its "/api" prefix and only the appkey parameter, as dispatch
		// checks it, so the printed curl command passes the key check.
		String sign = SignatureGenerator.generate("/user/login", Collections.singletonMap("appkey", Constants.APP_KEY),
				Constants.APP_SECRET);
		System.out.println("Rescuer back end at " + s.getRootUrl() + "\nTry: curl -d 'mobile=" + r.mobile + "&password="
				+ r.password + "' '" + s.getRootUrl() + "/api/user/login?appkey=" + Constants.APP_KEY + "&sign=" + sign + "'");
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out;
		try {
			out = mapper.writeValueAsBytes(dispatch(ex));
		} catch (Exception e) {
			// Only an unknown route raises NoSuchMethodException, giving 404; any other failure,
			// such as a missing or non-numeric parameter, gives 400 with the exception's text,
			// while Fail errors never get here because dispatch answers them.
			status = e instanceof NoSuchMethodException ? 404 : 400;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		} finally {
			// Clears the token in finally so a later request on the same thread never sees this
			// caller's token.
			ThreadLocalToken.setToken(null);
		}
		ex.getResponseHeaders().set("Content-Type", (status == 200 ? "application/json" : "text/plain") + "; charset=UTF-8");
		// The whole answer is already in memory, so its exact length can go in the headers.
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** Checks app key, sign and token as the handler's annotations ask, then runs it. */
	private BaseResponse dispatch(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		Method handler = routes.get(ex.getRequestMethod() + " " + path);
		if (handler == null)
			throw new NoSuchMethodException(ex.getRequestMethod() + " " + path);
		// appkey, sign and token are read from the query only; body fields are added after the
		// query ones, so a body field overrides a query field of the same name.
		Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<String, String>(query);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		// A JSON body is kept whole under the key "body" rather than parsed as a form; the bind
		// handler reads it there.
		if (type != null && type.startsWith("application/json"))
			params.put("body", body);
		else
			params.putAll(parse(body));
		try {
			IgnoreAppKeyChecking ignore = handler.getAnnotation(IgnoreAppKeyChecking.class);
			// The key and sign check is skipped only when the annotation is present and isRequired
			// is true.
			if (ignore == null || !ignore.isRequired()) {
				String secret = appSecrets.get(query.get("appkey"));
				if (secret == null)
					throw new Fail(AppError.APP_KEY_DO_NOT_EXIST);
				Map<String, String> signed = new HashMap<String, String>(query);
				signed.remove("sign");
				// substring(4) drops "/api", e.g. "/api/ra/task/start" is signed as
				// "/ra/task/start"; every query parameter but sign, the token included, goes into
				// the signature.
				if (!SignatureGenerator.generate(path.substring(4), signed, secret).equals(query.get("sign")))
					throw new Fail(AppError.INVALID_SIGNATURE);
			}
			ValidateToken validate = handler.getAnnotation(ValidateToken.class);
			// The token is checked before the handler runs, so caller() can rely on it in every
			// handler that carries this annotation.
			if (validate != null && validate.isRequired())
				ThreadLocalToken.setToken(verify(query.get("token")));
			return (BaseResponse) handler.invoke(this, params);
		} catch (InvocationTargetException e) {
			// Reflection wraps what a handler throws; a Fail becomes a failed response, and any
			// other cause is rethrown so handle answers 400.
			if (e.getCause() instanceof Fail)
				return fail(((Fail) e.getCause()).error);
			throw (Exception) e.getCause();
		} catch (Fail e) {
			return fail(e.error);
		}
	}

	private Token verify(String token) {
		Token t;
		try {
			// Any RuntimeException while parsing, such as a bad signature or bad text, is reported
			// as INVALID_TOKEN.
			t = new SignedToken(publicKey, "SHA1WithRSA", token);
		} catch (RuntimeException e) {
			throw new Fail(Err.INVALID_TOKEN);
		}
		// A token expires when its age reaches the lifetime; the default of 604,800 seconds is
		// 604,800,000 ms.
		if (System.currentTimeMillis() - t.getCreatedTime() >= seconds("backend.tokenLifetimeSeconds", 7 * 24 * 3600))
			throw new Fail(Err.TOKEN_EXPIRED);
		return t;
	}

	/** A lifetime setting, in milliseconds. */
	private static long seconds(String property, long defaultSeconds) {
		// Long.getLong falls back to the default when the property is missing or not a number;
		// "60" gives 60,000 ms.
		return Long.getLong(property, defaultSeconds) * 1000;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> m = new HashMap<String, String>();
		// Null or empty input gives an empty map; the text is split on '&' and '=' before
		// decoding, so an encoded %26 stays inside its value, and a pair without '=' maps to "".
		if (form != null && !form.isEmpty())
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return m;
	}

	/**
	 * Returns the response as its own type, so the caller can keep using its specific setters.
	 */
	private static <T extends BaseResponse> T ok(T response) {
		response.setStatus(BaseResponse.Status.SUCCEED);
		return response;
	}

	private static BaseResponse fail(IError error) {
		BaseResponse r = new BaseResponse();
		r.setStatus(BaseResponse.Status.FAILED);
		r.setErrorCode(error.getErrorCode());
		r.setErrorMessage(error.getErrorMessage());
		return r;
	}

	/**
	 * Returns the first rescuer whose mobile matches; none gives USER_NOT_FOUND.
	 */
	private Rescuer rescuer(String mobile) {
		for (Rescuer r : data.rescuers)
			if (r.mobile.equals(mobile))
				return r;
		throw new Fail(Err.USER_NOT_FOUND);
	}

	/** The rescuer whose token came with the call. */
	private Rescuer caller() {
		// Only handlers marked ValidateToken call this, so the token has already been set by
		// dispatch.
		long uid = Long.parseLong(ThreadLocalToken.getToken().getUid());
		for (Rescuer r : data.rescuers)
			if (r.uid == uid)
				return r;
		throw new Fail(Err.INVALID_TOKEN);
	}

	private static String newPassword(String password) {
		// Lengths 6 and 50 pass, while 5 and 51 fail with BAD_PASSWORD.
		if (password == null || password.length() < 6 || password.length() > 50)
			throw new Fail(Err.BAD_PASSWORD);
		return password;
	}

	@IgnoreAppKeyChecking
	@Route("GET /api/app/version")
	BaseResponse version(Map<String, String> p) {
		AppVersionResponse response = ok(new AppVersionResponse());
		// A missing or unknown type throws, so handle answers 400; when several records share a
		// type, the last one wins, and its notes travel in the error message field.
		UpdateType type = UpdateType.valueOf(p.get("type"));
		for (VersionRecord v : data.versions)
			if (v.type == type) {
				AppVersionVO vo = new AppVersionVO();
				vo.setVersion(v.version);
				vo.setUrl(v.url);
				vo.setIsForceUpdate(v.isForceUpdate);
				response.setVersion(vo);
				response.setErrorMessage(v.notes);
			}
		return response;
	}

	@Route("POST /api/user/login")
	BaseResponse login(Map<String, String> p) {
		Rescuer r = rescuer(p.get("mobile"));
		if (!r.password.equals(p.get("password")))
			throw new Fail(Err.WRONG_PASSWORD);
		UserLoginResponse response = ok(new UserLoginResponse());
		// Signed with the private key and the same algorithm that verify uses with the public key;
		// the app key fills the client id field.
		response.setToken(new SignedToken(privateKey, "SHA1WithRSA", String.valueOf(r.uid), String.valueOf(r.aid),
				p.get("appkey"), ClientType.MOBILE).toCipherString());
		response.setUid(r.uid);
		response.setAid(r.aid);
		return response;
	}

	private List<AssistanceTask> tasksOf(Rescuer r, TaskStatus status) {
		List<AssistanceTask> list = new ArrayList<AssistanceTask>();
		for (AssistanceTask t : tasks.values())
			if (taskOwners.get(t.getId()) == r.uid && t.getTaskStatus() == status)
				list.add(t);
		return list;
	}

	@ValidateToken
	@Route("GET /api/ra/tasks")
	BaseResponse tasks(Map<String, String> p) {
		Rescuer r = caller();
		GroupedTasks grouped = new GroupedTasks();
		grouped.setStartedTasks(tasksOf(r, TaskStatus.STARTED));
		grouped.setNewTasks(tasksOf(r, TaskStatus.CREATED));
		List<AssistanceTask> delayed = tasksOf(r, TaskStatus.DELAYED);
		for (AssistanceTask t : delayed)
			t.setDelayRemainTimeInSeconds(Math.max(0, (t.getDelayEndTim() - System.currentTimeMillis()) / 1000));
		grouped.setDelayedTasks(delayed);
		grouped.setCanceledTaskCount(tasksOf(r, TaskStatus.CANCELED).size());
		grouped.setFinishedTaskCount(tasksOf(r, TaskStatus.FINISHED).size());
		RoadsideAssistanceServiceResponse response = ok(new RoadsideAssistanceServiceResponse());
		response.setGroupedTasks(grouped);
		return response;
	}

	/** The caller's open task named by taskId, moved to status. */
	private AssistanceTask move(Map<String, String> p, TaskStatus status) {
		AssistanceTask t = tasks.get(Long.valueOf(p.get("taskId")));
		// Ownership is checked before the closed check, so another rescuer's task always reports
		// NOT_YOUR_TASK; a task id that is not a number makes handle answer 400.
		if (t == null || taskOwners.get(t.getId()) != caller().uid)
			throw new Fail(Err.NOT_YOUR_TASK);
		// Any task still open can be moved, including from DELAYED back to STARTED.
		if (t.getTaskStatus() == TaskStatus.CANCELED || t.getTaskStatus() == TaskStatus.FINISHED)
			throw new Fail(Err.TASK_CLOSED);
		t.setTaskStatus(status);
		return t;
	}

	private static BaseResponse answer(AssistanceTask t) {
		RoadsideAssistanceServiceResponse response = ok(new RoadsideAssistanceServiceResponse());
		response.setTasks(Collections.singletonList(t));
		return response;
	}

	@ValidateToken
	@Route("POST /api/ra/task/start")
	BaseResponse start(Map<String, String> p) {
		return answer(move(p, TaskStatus.STARTED));
	}

	@ValidateToken
	@Route("POST /api/ra/task/delay")
	BaseResponse delay(Map<String, String> p) {
		// The end time is parsed before move, so a bad minutes value fails before the task's
		// status changes.
		long end = System.currentTimeMillis() + Long.parseLong(p.get("minutes")) * 60000;
		AssistanceTask t = move(p, TaskStatus.DELAYED);
		t.setDelayEndTim(end);
		t.setDelayReason(p.get("reason"));
		return answer(t);
	}

	@ValidateToken
	@Route("POST /api/ra/task/cancel")
	BaseResponse cancel(Map<String, String> p) {
		AssistanceTask t = move(p, TaskStatus.CANCELED);
		t.setCancelTime(System.currentTimeMillis());
		t.setCancelReason(p.get("reason"));
		return answer(t);
	}

	@ValidateToken
	@Route("POST /api/ra/task/finish")
	BaseResponse finish(Map<String, String> p) {
		AssistanceTask t = move(p, TaskStatus.FINISHED);
		t.setFinishTime(System.currentTimeMillis());
		t.setHandleType(p.get("handleType"));
		t.setFinishDescription(p.get("description"));
		return answer(t);
	}

	private BaseResponse page(Map<String, String> p, TaskStatus status) {
		List<AssistanceTask> all = tasksOf(caller(), status);
		// pageIndex counts from 1 and the page size defaults to 20; with 45 tasks, index 3 and
		// size 20 gives from 40 and to 45, i.e. 5 tasks.
		long index = Long.parseLong(p.get("pageIndex")), size = p.containsKey("pageSize") ? Long.parseLong(p.get("pageSize")) : 20;
		RoadsideAssistanceServiceResponse response = ok(new RoadsideAssistanceServiceResponse(all.size(), size, index));
		// An index past the end clamps to an empty page, but index 0 gives -20 here, so subList
		// throws and handle answers 400.
		int from = (int) Math.min(all.size(), (index - 1) * size);
		response.setTasks(all.subList(from, (int) Math.min(all.size(), from + size)));
		return response;
	}

	@ValidateToken
	@Route("GET /api/ra/tasks/canceled")
	BaseResponse canceled(Map<String, String> p) {
		return page(p, TaskStatus.CANCELED);
	}

	@ValidateToken
	@Route("GET /api/ra/tasks/finished")
	BaseResponse finished(Map<String, String> p) {
		return page(p, TaskStatus.FINISHED);
	}

	@ValidateToken
	@Route("GET /api/ra/dealer")
	BaseResponse dealerId(Map<String, String> p) {
		RoadsideAssistanceServiceResponse response = ok(new RoadsideAssistanceServiceResponse());
		// The dealer code must be numeric; otherwise the parse throws and handle answers 400.
		response.setDealerId(Long.valueOf(caller().dealerCode));
		return response;
	}

	@ValidateToken
	@Route("GET /api/dealer")
	BaseResponse dealer(Map<String, String> p) {
		for (DealerPojo d : data.dealers)
			if (d.getDealerCode().equals(p.get("dealerCode"))) {
				DealerPojoResponse response = ok(new DealerPojoResponse());
				response.setDealerPoJo(d);
				return response;
			}
		throw new Fail(Err.NO_DEALER);
	}

	@ValidateToken
	@Route("POST /api/user/password/modify")
	BaseResponse modifyPassword(Map<String, String> p) {
		Rescuer r = caller();
		// The old password is compared before the new one is checked for length.
		if (!r.password.equals(p.get("oldPassword")))
			throw new Fail(Err.WRONG_PASSWORD);
		r.password = newPassword(p.get("newPassword"));
		return ok(new BaseResponse());
	}

	@Route("POST /api/user/password/reset/request")
	BaseResponse requestReset(Map<String, String> p) {
		Rescuer r = rescuer(p.get("mobile"));
		// A six-digit code with leading zeros, e.g. 4213 gives "004213"; each request replaces the
		// code and clears the checked flag.
		r.code = String.format("%06d", random.nextInt(1000000));
		r.codeTime = System.currentTimeMillis();
		r.codeChecked = false;
		// The code goes to standard output rather than to a phone.
		System.out.println("SMS to " + r.mobile + ": " + r.code);
		UserResetPasswordResponse response = ok(new UserResetPasswordResponse());
		response.setAid(r.aid);
		return response;
	}

	@Route("POST /api/user/password/reset/check")
	BaseResponse checkReset(Map<String, String> p) {
		Rescuer r = rescuer(p.get("mobile"));
		// A wrong code is reported before an expired one; a rescuer with no code, never requested
		// or already used, gets WRONG_VERIFY_CODE.
		if (r.code == null || !r.code.equals(p.get("verifyCode")))
			throw new Fail(Err.WRONG_VERIFY_CODE);
		// With the default of 300 seconds, the code counts as expired at exactly 300,000 ms.
		if (System.currentTimeMillis() - r.codeTime >= seconds("backend.verifyCodeLifetimeSeconds", 300))
			throw new Fail(Err.VERIFY_CODE_EXPIRED);
		// reset looks only at this flag, not at the code's age.
		r.codeChecked = true;
		return ok(new BaseResponse());
	}

	@Route("POST /api/user/password/reset")
	BaseResponse reset(Map<String, String> p) {
		for (Rescuer r : data.rescuers)
			if (String.valueOf(r.aid).equals(p.get("aid"))) {
				if (!r.codeChecked)
					throw new Fail(Err.WRONG_VERIFY_CODE);
				r.password = newPassword(p.get("newPassword"));
				// Clearing the code and the flag means each code can reset the password only once.
				r.code = null;
				r.codeChecked = false;
				return ok(new BaseResponse());
			}
		throw new Fail(Err.USER_NOT_FOUND);
	}

	@ValidateToken
	@Route("POST /api/push/bind")
	BaseResponse bind(Map<String, String> p) throws IOException {
		// Reads the raw JSON that dispatch kept under "body", so the request must be sent as
		// application/json.
		caller().bind = mapper.readValue(p.get("body"), BindPojo.class);
		return ok(new BaseResponse());
	}

	@ValidateToken
	@Route("POST /api/location/report")
	BaseResponse reportLocation(Map<String, String> p) {
		Rescuer r = caller();
		LastLocatioinVO location = new LastLocatioinVO();
		location.setUid(r.uid);
		location.setLatitude(Double.parseDouble(p.get("latitude")));
		location.setLongitude(Double.parseDouble(p.get("longitude")));
		// The time is the server's clock at receipt; the request supplies only latitude and
		// longitude, and a missing or non-numeric one makes handle answer 400.
		location.setTime(System.currentTimeMillis());
		r.location = location;
		LastLocationServiceResponse response = ok(new LastLocationServiceResponse());
		response.setLocation(location);
		return response;
	}
}
