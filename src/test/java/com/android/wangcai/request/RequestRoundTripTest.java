/*
 * Sends each request class through RequestTask, on its own thread, with a Recorder as listener,
 * then polls until either callback has fired. reply() also asserts that the request did not fail
 * and casts the parsed data to the type the caller expects. The server side keeps verification
 * codes, passwords, sent SMS, events and raw requests, so tests check the effects of a request as
 * well as its reply. Within accountRequests the steps depend on one another: each request uses the
 * code or password the one before it set.
 */
package com.android.wangcai.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.wangcai.StubServerRule;
import com.android.wangcai.database.BankStorage;
import com.android.wangcai.model.CreditCardItem;
import com.android.wangcai.model.InformationModel;
import com.android.wangcai.parser.ApiResponse;
import com.android.wangcai.parser.AutoRegisterResponse;
import com.android.wangcai.parser.BankServiceResponse;
import com.android.wangcai.parser.BankServiceTypeResponse;
import com.android.wangcai.parser.BanksInfoResponse;
import com.android.wangcai.parser.BusinessInfoParser;
import com.android.wangcai.parser.CreditCardListParser;
import com.android.wangcai.parser.InformationListParser;
import com.android.wangcai.parser.MatchRuleParser;
import com.android.wangcai.parser.TopicDetailParser;
import com.android.wangcai.parser.TopicListParser;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.util.DeviceInfo;
import com.android.wangcai.util.PreferenceStore;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every request class, built as its caller builds it, against the backend stand-in through
 * RequestTask and a listener; and the failure paths the callers handle.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRoundTripTest {
	private static final String PHONE = "13800138000";

	@Rule
	public StubServerRule server = new StubServerRule();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Holds whichever callback arrived; the task id is ignored because each Recorder serves a
	 * single task.
	 */
	private static class Recorder implements RequestTask.RequestListener {
		TaskResult result;
		boolean failed;

		@Override
		public void onTaskResult(int id, TaskResult r) {
			result = r;
		}

		@Override
		public void onTaskFailed(int id) {
			failed = true;
		}

		@Override
		public void onTaskProgress(int id) {
		}
	}

	private Recorder send(TaskResult request) throws Exception {
		final Recorder recorder = new Recorder();
		RequestTask task = new RequestTask(context, request, 1);
		task.setListener(recorder);
		// RequestTask runs as a Runnable and blocks on the network, so it gets its own thread;
		// waitFor returns as soon as either field is set.
		new Thread(task).start();
		StubServerRule.waitFor(() -> recorder.result != null || recorder.failed);
		return recorder;
	}

	@SuppressWarnings("unchecked")
	private <T extends ApiResponse> T reply(TaskResult request) throws Exception {
		Recorder recorder = send(request);
		assertFalse("reached onTaskFailed", recorder.failed);
		// The cast is unchecked, so a wrong target type shows up as a ClassCastException where the
		// caller assigns the result.
		return (T) recorder.result.getData();
	}

	@Test
	public void accountRequests() throws Exception {
		assertEquals(0, reply(new VerCodeRequest(PHONE)).getStatus());
		// The code is read from the server's record because SetPwdRequest needs it.
		String code = server.backend().getLastCode(PHONE);
		assertEquals(0, reply(new SetPwdRequest(PHONE, code, "abc123")).getStatus());
		assertEquals("abc123", server.backend().getPassword(PHONE));

		assertEquals(0, reply(new UserLoginRequest(PHONE, "abc123")).getStatus());
		// a wrong password reaches onTaskResult with the server's status and message
		ApiResponse wrong = reply(new UserLoginRequest(PHONE, "abc124"));
		assertEquals(1002, wrong.getStatus());
		assertEquals("手机号或密码错误", wrong.getMessage());

		assertEquals(0, reply(new ChangePwdRequest(PHONE, "abc123", "xyz789")).getStatus());
		assertEquals("xyz789", server.backend().getPassword(PHONE));

		// The lost-password SMS must contain the password set just before, xyz789.
		assertEquals(0, reply(new LostPwdRequest(PHONE)).getStatus());
		List<String> sms = server.backend().getSms(PHONE);
		assertTrue(sms.get(sms.size() - 1).contains("xyz789"));
	}

	@Test
	public void contentRequests() throws Exception {
		BusinessInfoParser business = reply(new BusinessInfoRequest(context));
		assertEquals(4, business.getBusinesses().size());
		assertEquals(1, business.getBusinesses().get(0).getType());
		// Besides replying, BusinessInfoRequest caches the XML it received in the app's files
		// directory.
		assertTrue(new File(context.getFilesDir(), "temp_business_info.xml").length() > 0);

		CreditCardListParser cards = reply(new CreditCardListRequest(context, 1));
		assertEquals(1, cards.getCurrentPage());
		assertEquals(2, cards.getTotalPage());
		CreditCardItem card = cards.getCreditCards().get(0);
		assertEquals("浦发银行", card.getBankName());

		InformationListParser first = reply(new InformationRequest(true, 2, 0, 1));
		assertEquals("201", first.getRecommendations().get(0).getId());
		assertEquals(4, first.getInformations().size());
		assertEquals(2, first.getTotalPage());
		// The second call, with false and 1 in place of true and 0, returns no recommendations,
		// and its list starts at id 215.
		InformationListParser second = reply(new InformationRequest(false, 2, 1, 1));
		assertTrue(second.getRecommendations().isEmpty());
		InformationModel last = second.getInformations().get(0);
		assertEquals("215", last.getId());

		TopicListParser topics = reply(new TopicListRequest(true, 1, 1));
		assertEquals(2, topics.getTopics().size());
		assertEquals("11", topics.getTopics().get(0).getId());

		TopicDetailParser detail = reply(new TopicDetailRequest(7, true, 1, 1));
		assertEquals("信用卡提额", detail.getTitle());
		assertEquals(2, detail.getInformations().size());
		assertEquals(1, ((TopicDetailParser) reply(new TopicDetailRequest(8, true, 0, 1))).getInformations().size());
		// An unknown topic still arrives through onTaskResult, carrying the error status 1005.
		assertEquals(1005, reply(new TopicDetailRequest(99, true, 0, 1)).getStatus());
	}

	@Test
	public void configAndDeviceRequests() throws Exception {
		AutoRegisterResponse device = reply(new AutoRegisterRequest());
		// save() writes the returned uid into PreferenceStore, where it is read back.
		assertTrue(device.save(context));
		assertEquals(device.getUid(), PreferenceStore.getUid(context));

		BanksInfoResponse banks = reply(new BanksInfoRequest(1));
		assertEquals(2, banks.getVersion());
		assertTrue(banks.save(context));
		assertEquals(2, BankStorage.getInstance(context).getStoredVersion());
		// a client that is current gets no data, and nothing is stored
		assertNull(((BanksInfoResponse) reply(new BanksInfoRequest(2))).getBanks());

		BankServiceResponse services = reply(new BanksServiceRequest(1));
		assertEquals("1", services.getBankServices().get(0).getBankId());
		BankServiceTypeResponse types = reply(new BankServiceTypeRequest(1));
		assertEquals("38", types.getServiceTypes().get(5).getKey());
		MatchRuleParser rule = reply(new MatchRuleRequest(1));
		assertEquals(2, rule.getConfigVersion());
		assertNotNull(rule.getMatchRule());
	}

	@Test
	public void statisticsArePostedAndStored() throws Exception {
		// The events go as a JSON array string; the server stores each event as a map, and the
		// last raw request must be a POST.
		String events = "[{\"event\":\"location_city\",\"keys\":\"value\",\"values\":\"上海\",\"time\":\"1700000000000\"}]";
		assertEquals(0, reply(new StatisticRequest(events)).getStatus());
		assertEquals("上海", server.backend().getEvents().get(0).get("values"));
		List<Map<String, String>> requests = server.backend().getRequests();
		assertEquals("POST", requests.get(requests.size() - 1).get("_method"));
	}

	@Test
	public void failurePaths() throws Exception {
		// a wrong signature: the reply's status reaches the callers' status check
		System.setProperty(DeviceInfo.SIGN_KEY_PROPERTY, "not-the-servers-key");
		try {
			assertEquals(2, reply(new UserLoginRequest(PHONE, "abc123")).getStatus());
		} finally {
			System.clearProperty(DeviceInfo.SIGN_KEY_PROPERTY);
		}
		// no server: onTaskFailed
		server.makeUnreachable();
		// send() is used rather than reply(), which would fail on its not-failed assertion.
		Recorder unreachable = send(new LostPwdRequest(PHONE));
		assertTrue(unreachable.failed);
		assertNull(unreachable.result);
	}
}
