package com.elranex.common;

import static org.junit.Assert.*;

import com.elranex.android.common.http.SignatureGenerator;
import com.elranex.common.location.pojo.ClientType;
import com.elranex.common.server.pojo.BasePaginationResponse;
import com.elranex.common.server.pojo.BaseResponse;
import com.elranex.common.server.security.exception.BaseSecurityException;
import com.elranex.common.server.security.user.token.SignedToken;
import com.elranex.common.server.security.user.token.TMBase64Util;
import com.elranex.roadside.assistance.pojo.RoadsideAssistanceServiceResponse;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask;
import com.elranex.roadside.assistance.pojo.vo.GroupedTasks;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class SharedLibraryTest {

	@Test
	public void signedTokenParsesBackWithThePublicKeyAndRejectsAnyChange() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		String cipher = new SignedToken(Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()), "RSA",
				"7", "3", "device-1", ClientType.MOBILE).toCipherString();

		SignedToken token = new SignedToken(publicKey, "RSA", cipher);
		assertEquals(Arrays.asList("7", "3", "device-1", ClientType.MOBILE),
				Arrays.asList(token.getUid(), token.getAid(), token.getClientId(), token.getClientType()));

		char[] signatureChanged = cipher.toCharArray();
		signatureChanged[5] = signatureChanged[5] == 'A' ? 'B' : 'A';
		for (String changed : new String[] { cipher.replace("device-1", "device-2"), new String(signatureChanged) }) {
			try {
				new SignedToken(publicKey, "RSA", changed);
				fail("accepted " + changed);
			} catch (BaseSecurityException expected) {
			}
		}
	}

	@Test
	public void signatureIgnoresParamOrderButNotValuesOrSecret() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("appkey", null);
		params.put("taskId", "12");
		params.put("token", "a b&c");
		Map<String, String> reversed = new LinkedHashMap<String, String>();
		reversed.put("token", "a b&c");
		reversed.put("taskId", "12");
		reversed.put("appkey", null);
		String sign = SignatureGenerator.generate("/ra/task/start", params, "secret");

		assertEquals(sign, SignatureGenerator.generate("/ra/task/start", reversed, "secret"));
		assertNotEquals(sign, SignatureGenerator.generate("/ra/task/start", params, "secret2"));
		reversed.put("taskId", "13");
		assertNotEquals(sign, SignatureGenerator.generate("/ra/task/start", reversed, "secret"));
	}

	@Test
	public void tmBase64DecodesWhatItEncodesForEveryLengthModThree() {
		for (int length = 0; length < 7; length++) {
			byte[] data = new byte[length];
			for (int i = 0; i < length; i++) {
				data[i] = (byte) (i * 97 - 128);
			}
			assertArrayEquals(data, TMBase64Util.decodeBuffer(TMBase64Util.encode(data)));
		}
	}

	@Test
	public void pageCountRoundsUpOnlyForAPartPage() {
		assertEquals(3, new BasePaginationResponse(45, 20, 1) {}.getPageCount());
		assertEquals(2, new BasePaginationResponse(40, 20, 1) {}.getPageCount());
	}

	@Test
	public void responsesSurviveTheApiClientsJsonMapper() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		AssistanceTask task = new AssistanceTask();
		task.setId(5);
		task.setTaskStatus(AssistanceTask.TaskStatus.DELAYED);
		task.setDelayEndTim(1700000000000L);
		task.setRescueeName("张三");
		task.setLatitude(31.25);
		GroupedTasks grouped = new GroupedTasks();
		grouped.setStartedTasks(Collections.<AssistanceTask>emptyList());
		grouped.setDelayedTasks(Collections.singletonList(task));
		grouped.setFinishedTaskCount(4);
		RoadsideAssistanceServiceResponse response = new RoadsideAssistanceServiceResponse();
		response.setStatus(BaseResponse.Status.SUCCEED);
		response.setGroupedTasks(grouped);

		RoadsideAssistanceServiceResponse back = mapper.readValue(mapper.writeValueAsString(response),
				RoadsideAssistanceServiceResponse.class);
		assertEquals(BaseResponse.Status.SUCCEED, back.getStatus());
		assertEquals(4, back.getGroupedTasks().getFinishedTaskCount());
		assertTrue(back.getGroupedTasks().getStartedTasks().isEmpty());
		AssistanceTask delayed = back.getGroupedTasks().getDelayedTasks().get(0);
		assertEquals(AssistanceTask.TaskStatus.DELAYED, delayed.getTaskStatus());
		assertEquals(1700000000000L, delayed.getDelayEndTim());
		assertEquals("张三", delayed.getRescueeName());
		assertEquals(31.25, delayed.getLatitude(), 0);

		RoadsideAssistanceServiceResponse page = mapper.readValue("{\"status\":\"SUCCEED\",\"totalRecords\":45,"
				+ "\"pageSize\":20,\"pageIndex\":2,\"pageCount\":3,\"extra\":1,\"tasks\":[{\"id\":9}]}",
				RoadsideAssistanceServiceResponse.class);
		assertEquals(Arrays.asList(45L, 20L, 2L, 3L, 9L), Arrays.asList(page.getTotalRecords(), page.getPageSize(),
				page.getPageIndex(), page.getPageCount(), page.getTasks().get(0).getId()));
	}
}
