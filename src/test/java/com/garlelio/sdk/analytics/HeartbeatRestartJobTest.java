package com.garlelio.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.garlelio.app.App;
import com.garlelio.app.JobSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The heartbeat job in a process of its own that the job starts: the app starts and no screen resumes. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatRestartJobTest {

	/** A heartbeat job an earlier process left pending fires here and still sends android_heartbeat. */
	@Test
	public void theHeartbeatJobRunsInAProcessStartedWithoutAScreen() throws Exception {
		List<String> requests = HeartbeatJobTest.recordRequests(JobSupport.startServer().getBaseUrl());
		JobSupport.signUp("ann@example.com");
		// A start with a signed-in user builds the api on the main thread (ApiSessionManager.onAppConfigure).
		App.getApp().getApi();
		JobManager.instance().schedule(new JobRequest.Builder("heartbeat").setExecutionWindow(1, 2).build());

		assertEquals(Job.Result.SUCCESS, JobSupport.runPendingJob("heartbeat"));
		assertTrue("the server got the heartbeat", JobSupport.await(() -> requests.stream().anyMatch(r -> r.contains("\"action\":\"android_heartbeat\""))));
	}
}
