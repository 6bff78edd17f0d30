/*
 * Calls the account SDK and the game's server tasks directly, with no screens, against StubServer
 * started before each test. initAccount waits on a latch until any InitListener callback fires,
 * then requires a bind list. run executes a task, waits for its background work, then idles the
 * main looper so the result listener is delivered. The ranking test stores the bound account's eid
 * and txid in the UserInfo singleton before uploading. It then expects the uploaded row in both
 * lists, marked as its own in my ranking. The error test releases the SDK first and expects the
 * server's error code in the task's error log.
 */
package com.velvalia.hanzihero.txboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.alrilio.txboss.TxBossAccount;
import com.alrilio.txboss.account.entity.BindUserInfo;
import com.alrilio.txboss.account.listener.InitListener;
import com.alrilio.txboss.error.TxError;
import com.velvalia.database.UserInfo;
import com.velvalia.stubserver.StubServer;
import com.velvalia.widget.RankingItem;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J13 and J9 against the stand-in servers (stubs/java/com/velvalia/stubserver). */
@RunWith(RobolectricTestRunner.class)
public class TxBossServerTasksTest {

    private Context context;

    @Before
    public void startStandInServer() {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** J13: the account SDK's init reaches onSuccess with the device's bound account. */
    @Test
    public void accountInitReachesOnSuccessWithTheBindList() throws Exception {
        // The stub server binds exactly one account, with type 1 and positive txid and eid.
        List<BindUserInfo> accounts = initAccount();
        assertEquals(1, accounts.size());
        assertEquals(1, accounts.get(0).getType());
        assertTrue(accounts.get(0).getTxid() > 0 && accounts.get(0).getEid() > 0);
    }

    /** J9: a score uploaded is then in the top list, and in my ranking as my own row. */
    @Test
    public void uploadedScoreIsInTheTopListAndInMyRanking() throws Exception {
        // Copying eid and txid into UserInfo before the upload makes the upload and the my-ranking
        // query run for the account that init returned.
        BindUserInfo me = initAccount().get(0);
        UserInfo.getInstance().eId = me.getEid();
        UserInfo.getInstance().txId = me.getTxid();

        assertTrue(run(new UploadHighScoreTask(context, "测试玩家", 4321, 87)));

        GetHighScoreListTask top = new GetHighScoreListTask(context, 1, 0, 49);
        assertTrue(run(top));
        // rowOf finds the uploaded row by the game user name given to the upload, and fails with
        // the row count if it is absent.
        RankingItem inTop = rowOf(top.getRankingList(), "测试玩家");
        assertEquals(4321, inTop.getScore());
        assertEquals(87, inTop.getSuccessRate());

        GetMyRankingScoreListTask mine = new GetMyRankingScoreListTask(context, 20, 29);
        assertTrue(run(mine));
        RankingItem inMine = rowOf(mine.getRankingList(), "测试玩家");
        assertTrue(inMine.isSelf());
        // The same score must hold the same rank in the top list and in my ranking.
        assertEquals(inTop.getRanking(), inMine.getRanking());
    }

    /** J9: an error reply (no SDK headers once released) takes the task's failure path. */
    @Test
    public void errorReplyReachesTheFailurePath() throws Exception {
        TxBossAccount.release();
        GetHighScoreListTask top = new GetHighScoreListTask(context, 1, 0, 49);
        assertFalse(run(top));
        assertEquals(null, top.getRankingList());
        // The flag is set if any ERROR entry for the task's tag begins with the server's error
        // code in parentheses.
        boolean errorLogged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GetHighScoreListTask.TAG)) {
            errorLogged |= item.type == Log.ERROR && item.msg.startsWith("(" + StubServer.ERROR_MISSING_HEADERS + ")");
        }
        assertTrue("the server's error reached the task", errorLogged);
    }

    private List<BindUserInfo> initAccount() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<List<BindUserInfo>> accounts = new AtomicReference<List<BindUserInfo>>();
        TxBossAccount.init(context, "producation", 30, "YOUR_TXBOSS_APP_KEY", 39, new InitListener() {
            @Override
            public void onSuccess(int code, String message, List<BindUserInfo> accountList) {
                accounts.set(accountList);
                done.countDown();
            }

            @Override
            public void onBindedAlready() {
                done.countDown();
            }

            @Override
            public void onFail(int code, String message) {
                done.countDown();
            }

            @Override
            public void onSdkError(TxError error) {
                done.countDown();
            }
        });
        // await returns false when 10 s pass with no callback, which fails here instead of
        // hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull("onSuccess with a bind list", accounts.get());
        return accounts.get();
    }

    /** Runs a game task as the game does and returns what its OnResultListener was told. */
    private static boolean run(AlriLioSDKTask task) throws Exception {
        final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
        task.setOnResultListener(new AlriLioSDKTask.OnResultListener() {
            @Override
            public void onResult(boolean isSucceed) {
                result.set(isSucceed);
            }
        });
        task.execute();
        // get waits up to 10 s for the background work and throws on timeout. Idling the main
        // looper afterwards runs the listener posted to the main thread.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("onResult", result.get());
        return result.get();
    }

    private static RankingItem rowOf(List<RankingItem> rows, String gameUserName) {
        for (RankingItem row : rows) {
            if (gameUserName.equals(row.getGameUserName())) {
                return row;
            }
        }
        throw new AssertionError(gameUserName + " not in " + rows.size() + " rows");
    }
}
