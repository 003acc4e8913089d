/*
 * Drives MainActivity under Robolectric against a BackendStub HTTP server that each test starts on
 * a free port with fresh data and stops afterwards, so balances, claims and recorded requests
 * never carry over between tests. Each test opens the activity through launch, which waits for the
 * user to load, then clicks views, reads dialogs through latestDialog and text, and checks toasts,
 * the clipboard, started intents and the stub's requests list. Backend answers arrive
 * asynchronously, so results are polled with await, which alternates running the main looper with
 * short sleeps, while timed steps in the app are reached by advancing the looper clock with
 * idleFor. The expected totals take user 1001's starting balance as 350 BDT.
 */
package com.lorvirex.referearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import backend.BackendStub;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each job of MainActivity against the backend stand-in in stubs/, then the rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
    /**
     * A new instance per test: start reads data.json again, so its in-memory balances, claim
     * records and requests list begin from the file each time.
     */
    private BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system choose a free port, so the address is known only after start
        // returns.
        stub = BackendStub.start(0);
        // Set before any activity is built; stopBackend clears it so a later test cannot pick up
        // the address of a stopped server.
        System.setProperty("earntree.backend", stub.url());
    }

    @After
    public void stopBackend() {
        // A delay of 0 closes the server at once without waiting for open exchanges.
        stub.server.stop(0);
        System.clearProperty("earntree.backend");
    }

    // --- jobs ---

    @Test
    public void identifiesTheUserFromTheDialogThenFromTheSavedIdOrALink() throws Exception {
        // With no saved ID and no id in the intent, setup leaves the ID dialog showing, so it is
        // taken here without idling.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.etTelegramId)).setText(" 1002 ");
        // The spaces around the ID check that the input is trimmed: the screen below must show
        // "ID: 1002" and the user must be found.
        ask.findViewById(R.id.btnSubmitId).performClick();
        // The lookup is an HTTP call answered off the main thread, so the name is polled rather
        // than read at once.
        await(() -> text(first, R.id.tvUserName).equals("Karim"));
        assertEquals("ID: 1002", text(first, R.id.tvUserId));
        assertEquals("0 BDT", text(first, R.id.tvUserBalance));
        // User 1002 is inactive in the data, so the status reads Inactive and the activation
        // notice card is visible.
        assertEquals("● Inactive", text(first, R.id.tvAccountStatus));
        assertTrue(first.findViewById(R.id.cardActivationNotice).isShown());

        // Robolectric keeps SharedPreferences for the whole test, so the ID entered in the dialog
        // is still stored when this second activity starts.
        MainActivity again = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://backend.example/?id=1001")));
        assertEquals("Karim", text(again, R.id.tvUserName)); // the saved ID comes before the link

        // commit writes synchronously, so the next launch finds no saved ID and has to take
        // id=1001 from the link's query.
        first.getSharedPreferences("EarnTreePrefs", Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity linked = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://backend.example/?id=1001")));
        assertEquals("Rahim", text(linked, R.id.tvUserName));
        assertEquals("● Active", text(linked, R.id.tvAccountStatus));
        assertFalse(linked.findViewById(R.id.cardActivationNotice).isShown());
    }

    @Test
    public void pullToRefreshReloadsTheUser() throws Exception {
        MainActivity activity = launch("1001");
        // The bonus is claimed straight from the backend, not through the app, so the stored
        // balance becomes 352 while the screen still shows 350 until it reloads.
        HttpURLConnection post = (HttpURLConnection) new URL(stub.url() + "daily_bonus.php").openConnection();
        // setDoOutput makes HttpURLConnection send a POST; BackendStub reads form fields from the
        // body as well as from the query.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("telegram_id=1001".getBytes());
        }
        // Reading the response code waits for the answer, so the claim is complete before the
        // refresh starts.
        assertEquals(200, post.getResponseCode());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout has no getter for its listener, so reflection reads the private
        // mListener field the activity set; calling onRefresh then imitates a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turned on by hand so the check below shows that finishing the reload turns the indicator
        // off again.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // 350 + 2 = 352, which appears only if the reload fetched the balance changed above.
        await(() -> text(activity, R.id.tvUserBalance).equals("352 BDT"));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void depositShowsTheNumberToPayAndSendsTheRequest() throws Exception {
        MainActivity activity = launch("1002");
        activity.findViewById(R.id.btnDeposit).performClick();
        Dialog dialog = latestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerDepositMethod)).setSelection(1);
        // Idling lets the selection callback, delivered through the main looper, update the label
        // and number before they are read.
        idle();
        assertEquals("NAGAD PERSONAL", text(dialog, R.id.tvMethodLabel));
        dialog.findViewById(R.id.btnCopyNumber).performClick();
        assertEquals("01000000000", clipboard(activity));

        ((EditText) dialog.findViewById(R.id.etSenderNumber)).setText("01711111111");
        ((EditText) dialog.findViewById(R.id.etTrxId)).setText("TX99");
        dialog.findViewById(R.id.btnSubmitDeposit).performClick();
        // The dialog closes on submit, before the backend answers; the toast that follows carries
        // the backend's message.
        assertFalse(dialog.isShowing());
        // BackendStub echoes the posted method and trx_id, so this text also checks the method
        // name the app sends.
        awaitToast("Deposit request of Nagad (নগদ) (TrxID TX99) received");
        // BackendStub records only deposits and accepted withdrawals in requests, so index 0 is
        // this deposit.
        assertEquals("01711111111", stub.requests.get(0).get("sender_no"));
    }

    @Test
    public void withdrawSendsTheAmountOfAnActiveAccount() throws Exception {
        // User 1001 is active and 200 is within its 350 balance, so BackendStub accepts the
        // request and deducts the amount.
        MainActivity activity = launch("1001");
        activity.findViewById(R.id.btnWithdraw).performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.etReceiverNumber)).setText("01811111111");
        ((EditText) dialog.findViewById(R.id.etWithdrawAmount)).setText("200");
        dialog.findViewById(R.id.btnSubmitWithdraw).performClick();
        awaitToast("Withdraw request of 200 BDT received");
        assertEquals("01811111111", stub.requests.get(0).get("account_no"));
    }

    @Test
    public void anInactiveAccountIsLockedAndSentToDeposit() throws Exception {
        MainActivity activity = launch("1002");
        int[] locked = {R.id.btnWithdraw, R.id.cardWatchEarn, R.id.cardLudo, R.id.cardDailyBonus, R.id.cardQuiz,
                R.id.cardMonthlyReward, R.id.cardRefer, R.id.cardSupport, R.id.cardSpinWin, R.id.cardTeam};
        for (int id : locked) {
            activity.findViewById(id).performClick();
            // latestDialog idles first, so the warning posted by the click is the one returned.
            Dialog warning = latestDialog();
            assertEquals("কাজ শুরু করতে এবং ইনকাম করতে প্রথমে ডিপোজিট করে আপনার একাউন্ট Active করুন।", text(warning, android.R.id.message));
            warning.dismiss();
        }
        // None of the ten clicks opened another screen or link.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.cardLudo).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(latestDialog().findViewById(R.id.spinnerDepositMethod) != null);
    }

    @Test
    public void dailyBonusIsPaidOncePerDay() throws Exception {
        MainActivity activity = launch("1001");
        // Two claims in the same run: BackendStub keys claims by endpoint, ID and date, so only
        // the first pays.
        for (int day = 0; day < 2; day++) {
            activity.findViewById(R.id.cardDailyBonus).performClick();
            latestDialog().findViewById(R.id.btnClaimBonus).performClick();
            awaitToast(day == 0 ? "2 BDT added to your balance" : "Already claimed today");
        }
        // 350 + 2 = 352 shows the balance grew only once.
        await(() -> text(activity, R.id.tvUserBalance).equals("352 BDT"));
    }

    @Test
    public void watchAndEarnCountsTenAdsThenClaims() throws Exception {
        MainActivity activity = launch("1001");
        activity.findViewById(R.id.cardWatchEarn).performClick();
        Dialog dialog = latestDialog();
        // Claiming stays disabled until ten ads have been counted.
        assertFalse(dialog.findViewById(R.id.btnSubmitEarn).isEnabled());
        for (int ad = 1; ad <= 10; ad++) {
            dialog.findViewById(R.id.btnWatchAd).performClick();
            // Each click opens the ad link as a started activity; reading it consumes it, so the
            // next click's intent is the one checked.
            assertEquals("https://omg10.com/4/YOUR_ZONE_ID", shadowOf(activity).getNextStartedActivity().getDataString());
            // Advances the paused main looper's clock by 15 seconds so the delayed step after a
            // watched ad runs before the next click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        }
        // The count lives in EarnPrefs under ad_count, so it is kept outside the dialog.
        assertEquals(10, activity.getSharedPreferences("EarnPrefs", Context.MODE_PRIVATE).getInt("ad_count", 0));
        assertEquals("অ্যাড দেখা হয়েছে: 10/10", text(dialog, R.id.tvAdCount));

        dialog.findViewById(R.id.btnSubmitEarn).performClick();
        awaitToast("2 BDT added to your balance");
        await(() -> text(activity, R.id.tvUserBalance).equals("352 BDT"));
        // A default of -1 tells a missing key apart from the reset to 0 that follows the claim.
        assertEquals(0, activity.getSharedPreferences("EarnPrefs", Context.MODE_PRIVATE).getInt("ad_count", -1));
    }

    @Test
    public void quizOfFiveRightAnswersIsRewarded() throws Exception {
        MainActivity activity = launch("1001");
        Dialog quiz = answerQuiz(activity, 5);
        RadioButton right = quiz.findViewById(R.id.rbOpt2);
        // The fifth answer is rbOpt2; answerQuiz does not advance the clock after it, so it is
        // still marked green here.
        assertEquals(activity.getColor(android.R.color.holo_green_dark), right.getCurrentTextColor());
        // One second lets the finishing step send the result; the reward is 5, so 350 + 5 = 355.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitToast("5 BDT quiz reward added");
        await(() -> text(activity, R.id.tvUserBalance).equals("355 BDT"));
    }

    @Test
    public void spinAndWinAddsItsPrize() throws Exception {
        MainActivity activity = launch("1001");
        activity.findViewById(R.id.cardSpinWin).performClick();
        latestDialog().findViewById(R.id.btnStartSpin).performClick();
        // The prize is drawn at random from the spin list, so the test waits for any win toast and
        // reads the amount from it.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("You won "));
        // Removing every non-digit leaves the amount: "You won 10 BDT" gives "10", and the balance
        // must then read 360 BDT.
        String prize = ShadowToast.getTextOfLatestToast().replaceAll("\\D", "");
        await(() -> text(activity, R.id.tvUserBalance).equals((350 + Integer.parseInt(prize)) + " BDT"));
    }

    @Test
    public void monthlyWinnerClaimsTheReward() throws Exception {
        MainActivity activity = launch("1001");
        activity.findViewById(R.id.cardMonthlyReward).performClick();
        // The dialog appears only once the winner check is answered, so the wait is for a dialog
        // holding tvMessage, not for any dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        Dialog reward = latestDialog();
        assertEquals("You are this month's winner!", text(reward, R.id.tvMessage));
        assertEquals("Claim Reward (100 BDT)", text(reward, R.id.btnClaimMonthlyBonus));
        reward.findViewById(R.id.btnClaimMonthlyBonus).performClick();
        awaitToast("100 BDT monthly reward added");
        // 350 + 100 = 450.
        await(() -> text(activity, R.id.tvUserBalance).equals("450 BDT"));
        assertFalse(reward.isShowing());
    }

    @Test
    public void ludoShowsTheRoomCodeToCopyAndSendsTheWinToTelegram() throws Exception {
        MainActivity activity = launch("1001");
        activity.findViewById(R.id.cardLudo).performClick();
        Dialog ludo = latestDialog();
        // The room code comes from the telegram_webhook.php answer, so it is polled.
        await(() -> text(ludo, R.id.tvRoomCode).equals("রুম কোড: LX4821"));
        ludo.findViewById(R.id.btnCopyRoomCode).performClick();
        assertEquals("LX4821", clipboard(activity));
        ludo.findViewById(R.id.btnSubmitWinScreenshot).performClick();
        assertEquals("https://t.me/demo_helper_bot", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void myTeamListsTheReferrals() throws Exception {
        MainActivity activity = launch("1001");
        activity.findViewById(R.id.cardTeam).performClick();
        ListView team = latestDialog().findViewById(R.id.listViewTeam);
        // The adapter is set only after get_team.php answers, so its presence marks the list as
        // loaded.
        await(() -> team.getAdapter() != null);
        assertTrue(text(latestDialog(), R.id.tvReferSummary).startsWith("মোট রেফার: 2 জন"));
        assertEquals(2, team.getAdapter().getCount());
        TextView row = team.getAdapter().getView(0, null, team).findViewById(R.id.tvUserName);
        // BackendStub collects referrals by iterating a JSONObject's keys, whose order is not
        // fixed, so the first row may be either referral.
        assertTrue(row.getText().toString().matches("(Salma \\(@salma_bd\\)|Nadia \\(@nadia_bd\\))"));
    }

    @Test
    public void referShowsTheLinkAndSharesIt() throws Exception {
        MainActivity activity = launch("1001");
        activity.findViewById(R.id.cardRefer).performClick();
        Dialog refer = latestDialog();
        assertTrue(text(refer, R.id.tvReferInfo).endsWith("https://t.me/demo_helper_bot?start=1001"));
        refer.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://t.me/demo_helper_bot?start=1001"));
    }

    @Test
    public void supportOpensTelegram() throws Exception {
        MainActivity activity = launch("1001");
        activity.findViewById(R.id.cardSupport).performClick();
        assertEquals("tg://resolve?domain=demo_helper_bot", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // --- rules ---

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        // A new test has no saved ID, so the ID dialog shows; submitting it empty must show a
        // toast and keep it open.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnSubmitId).performClick();
        assertEquals("দয়া করে সঠিক টেলিগ্রাম আইডি লিখুন!", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());

        MainActivity activity = launch("1001");
        // Each row holds the button that opens a form, one field to fill and the submit button;
        // filling that single field leaves the others empty.
        int[][] forms = {{R.id.btnDeposit, R.id.etTrxId, R.id.btnSubmitDeposit}, {R.id.btnWithdraw, R.id.etWithdrawAmount, R.id.btnSubmitWithdraw}};
        for (int[] form : forms) {
            activity.findViewById(form[0]).performClick();
            Dialog dialog = latestDialog();
            ((EditText) dialog.findViewById(form[1])).setText("500");
            dialog.findViewById(form[2]).performClick();
            assertEquals("দয়া করে সকল তথ্য পূরণ করুন!", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
        // An empty requests list shows that neither refused form reached the backend.
        assertTrue(stub.requests.isEmpty());
    }

    @Test
    public void withdrawUnder200OrNotAnAmountIsRefused() throws Exception {
        MainActivity activity = launch("1001");
        activity.findViewById(R.id.btnWithdraw).performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.etReceiverNumber)).setText("01811111111");
        ((EditText) dialog.findViewById(R.id.etWithdrawAmount)).setText("199");
        dialog.findViewById(R.id.btnSubmitWithdraw).performClick();
        assertEquals("সর্বনিম্ন উইথড্র পরিমাণ ২০০ টাকা হতে হবে!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etWithdrawAmount)).setText("99999999999"); // beyond int
        // 99999999999 is above Integer.MAX_VALUE (2147483647), so this gives the invalid-amount
        // message instead of the minimum-amount one.
        dialog.findViewById(R.id.btnSubmitWithdraw).performClick();
        assertEquals("সঠিক পরিমাণ লিখুন!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(stub.requests.isEmpty());
    }

    @Test
    public void quizWithFewerThanFiveRightIsNotRewarded() throws Exception {
        MainActivity activity = launch("1001");
        Dialog quiz = answerQuiz(activity, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // the 4th question runs out of time
        // After the timeout on question 4, the quiz must have moved on to question 5.
        assertTrue(text(quiz, R.id.tvQuestion).startsWith("প্রশ্ন (5/5): "));
        ((RadioButton) quiz.findViewById(R.id.rbOpt1)).setChecked(true);
        quiz.findViewById(R.id.btnSubmitQuiz).performClick();
        RadioButton wrong = quiz.findViewById(R.id.rbOpt1), right = quiz.findViewById(R.id.rbOpt2);
        // A wrong answer is marked red while the right option, rbOpt2, is marked green.
        assertEquals(activity.getColor(android.R.color.holo_red_dark), wrong.getCurrentTextColor());
        assertEquals(activity.getColor(android.R.color.holo_green_dark), right.getCurrentTextColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after the last answer the dialog closes and the result is sent.
        assertFalse(quiz.isShowing());
        awaitToast("Not all answers were right: no reward");
        // Read without waiting: a failed quiz adds nothing, so the balance is 350 whether or not a
        // reload has landed.
        assertEquals("350 BDT", text(activity, R.id.tvUserBalance));
    }

    // --- helpers ---

    /** Opens the quiz and answers its first {@code right} questions with the right option; the last answer stays marked. */
    private Dialog answerQuiz(MainActivity activity, int right) throws Exception {
        int[] answers = {R.id.rbOpt2, R.id.rbOpt3, R.id.rbOpt1, R.id.rbOpt4, R.id.rbOpt2}; // as in stubs/backend/data.json
        activity.findViewById(R.id.cardQuiz).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvQuestion) != null);
        Dialog quiz = latestDialog();
        // The header check proves the quiz is on question i + 1 before each answer is given.
        for (int i = 0; i < right; i++) {
            assertTrue(text(quiz, R.id.tvQuestion).startsWith("প্রশ্ন (" + (i + 1) + "/5): "));
            ((RadioButton) quiz.findViewById(answers[i])).setChecked(true);
            quiz.findViewById(R.id.btnSubmitQuiz).performClick();
            // After answers 1 to 4 the clock moves one second so the next question appears; after
            // the fifth it does not, leaving the result on screen for the caller.
            if (i < 4) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return quiz;
    }

    private MainActivity launch(String id) throws Exception {
        // The Telegram ID goes in as the "id" extra of an ACTION_MAIN intent.
        return launch(new Intent(Intent.ACTION_MAIN).putExtra("id", id));
    }

    private MainActivity launch(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The balance text ending in " BDT" is taken as the sign that the user has loaded.
        await(() -> text(activity, R.id.tvUserBalance).endsWith(" BDT"));
        return activity;
    }

    private static Dialog latestDialog() {
        // Idling first lets dialogs shown by posted work appear before the latest one is taken.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String clipboard(Context context) {
        // With nothing copied, getPrimaryClip returns null and the test fails with an exception
        // rather than an assertion.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a matching toast that a later one replaced does
        // not count.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Volley answers on its own threads and delivers on the main looper: run it until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of idling plus a 50 ms sleep give the backend about ten seconds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // Checked once more so a timeout fails here, not at a later, less clear assertion.
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        // Runs the tasks due now but never advances the clock; timed steps need idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
