/*
 * Runs the main screen of an earning app. It finds the user's Telegram id in saved preferences,
 * then in a deep link's "id" query parameter, then in an "id" intent extra, and asks for it only
 * if all three are empty. With that id it loads the name, balance and account status from a PHP
 * backend through a single Volley queue. Each feature card, and the withdraw button, first checks
 * that accountStatus is "Active"; only fetchUserData changes that field. Successful reward calls
 * run fetchUserData again so the balance refreshes. Watch-and-earn progress lives in the
 * "EarnPrefs" preferences, and the quiz steps through a shared JSONArray using an index, a score
 * and a 15-second timer.
 */
package com.lorvirex.referearn;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in fields. The Volley response lambdas and the CountDownTimer callbacks
 * read and change these fields, and they run on the main thread.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Header views filled by findViewById in onCreate. fetchUserData overwrites their text after
     * every successful load.
     */
    private TextView tvUserName, tvUserId, tvAccountStatus, tvUserBalance;
    private CircleImageView ivUserLogo;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatButton btnDeposit, btnWithdraw;
    private MaterialCardView cardActivationNotice;

    // ফিচার কার্ডগুলো
    private MaterialCardView cardDailyBonus, cardWatchEarn, cardQuiz, cardLudo, cardSpinWin,
            cardRefer, cardMonthlyReward, cardTeam, cardSupport;

    /**
     * Starts empty and is sent as telegram_id in every backend call. Uri.getQueryParameter returns
     * null when the deep link has no "id", so checks elsewhere test for both null and empty.
     */
    private String currentTelegramId = "";
    /**
     * Mirror of the "ad_count" preference. It is reloaded each time the watch dialog is built, and
     * the ad button and timer keep it at 10 or below.
     */
    private int adWatchedCount = 0;
    /**
     * Points into adDialog's layout and stays null until the dialog is first built. updateDialogUI
     * does nothing before then.
     */
    private TextView tvAdCountRef;
    private MaterialButton btnSubmitRef;
    /**
     * Kept as a field so a second tap while the dialog is open only refreshes it instead of
     * stacking a new dialog.
     */
    private Dialog adDialog;

    // কুইজ ম্যানেজমেন্ট ভেরিয়েবল
    private JSONArray globalQuizzesArray;
    /**
     * Position of the question on screen, from 0 to 5. Both a timeout and a submit advance it by
     * one.
     */
    private int currentQuizIndex = 0;
    /**
     * Counts correct answers in the current round. It is reset together with the index whenever a
     * new quiz array arrives.
     */
    private int correctAnswersCount = 0;
    /**
     * At most one quiz timer runs at a time. The previous one is cancelled before a new question
     * starts and whenever an answer is submitted.
     */
    private CountDownTimer quizTimer;
    /**
     * Held in a field so the close icon and the end-of-quiz branch can dismiss the same dialog the
     * timer callbacks belong to.
     */
    private AlertDialog quizDialog;
    private Handler quizHandler = new Handler(Looper.getMainLooper());
    private Runnable quizRunnable;

    // ইউজারের একাউন্ট স্ট্যাটাস চেক করার জন্য
    private String accountStatus = "Inactive";

    // PHP ব্যাকএন্ডের ঠিকানা: সিস্টেম প্রপার্টি earntree.backend দিয়ে বদলানো যায়
    private final String backendUrl = System.getProperty("earntree.backend", "https://backend.example/earn_tree/");

    // সব রিকোয়েস্টের জন্য একটি কিউ, আর ওয়াচ অ্যান্ড আর্নের দৈনিক চেক
    private RequestQueue requestQueue;
    /**
     * Built in onCreate and run from the Watch & Earn card's click. It first resets the day's
     * counter if needed, then either blocks or opens the dialog.
     */
    private View.OnClickListener watchEarnDailyCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below, and the queue must exist
        // before fetchUserData queues its first request.
        super.onCreate(savedInstanceState);
        // Edge-to-edge drawing lets content go under the system bars. The insets listener below
        // gives the root view padding equal to the bar sizes so nothing is hidden.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        requestQueue = Volley.newRequestQueue(MainActivity.this);

        View mainView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Views Initialize
        cardActivationNotice = findViewById(R.id.cardActivationNotice);
        ivUserLogo = findViewById(R.id.ivUserLogo);
        tvUserName = findViewById(R.id.tvUserName);
        tvUserId = findViewById(R.id.tvUserId);
        tvAccountStatus = findViewById(R.id.tvAccountStatus);
        tvUserBalance = findViewById(R.id.tvUserBalance);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        btnDeposit = findViewById(R.id.btnDeposit);
        btnWithdraw = findViewById(R.id.btnWithdraw);

        cardWatchEarn = findViewById(R.id.cardWatchEarn);
        cardLudo = findViewById(R.id.cardLudo);
        cardDailyBonus = findViewById(R.id.cardDailyBonus);
        cardQuiz = findViewById(R.id.cardQuiz);
        cardMonthlyReward = findViewById(R.id.cardMonthlyReward);
        cardRefer = findViewById(R.id.cardRefer);
        cardSupport = findViewById(R.id.cardSupport);
        cardSpinWin = findViewById(R.id.cardSpinWin);
        cardTeam = findViewById(R.id.cardTeam);

        // The logo is a fixed drawable; the server's user data never changes it.
        ivUserLogo.setImageResource(R.drawable.refer_earn_logo);

        // "EarnTreePrefs" holds only the saved Telegram id. Watch-and-earn data uses the separate
        // "EarnPrefs" file.
        SharedPreferences prefs = getSharedPreferences("EarnTreePrefs", MODE_PRIVATE);
        currentTelegramId = prefs.getString("saved_telegram_id", "");

        watchEarnDailyCheck = v -> {
            // Dates are compared as plain "yyyy-MM-dd" strings, so any change in the day string
            // counts as a new day. The string comes from the device clock and default time zone.
            String todayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

            // শেষ ক্লেম ও তারিখ লোড করা
            SharedPreferences adPrefs = getSharedPreferences("EarnPrefs", MODE_PRIVATE);
            // Read before the reset below. The reset never touches "last_claim_date", so a claim
            // made today still blocks the dialog.
            String lastClaimDate = adPrefs.getString("last_claim_date", "");

            // যদি আজকের তারিখ পরিবর্তন হয়ে থাকে, তবে রেকর্ড রিসেট করে দেওয়া
            String lastActiveDate = adPrefs.getString("last_active_date", "");
            // The first open on a new day stores today's date and sets ad_count back to 0. Without
            // this, ads watched yesterday would count toward today's 10.
            if (!lastActiveDate.equals(todayDate)) {
                SharedPreferences.Editor editor = adPrefs.edit();
                editor.putString("last_active_date", todayDate);
                editor.putInt("ad_count", 0); // নতুন দিন হলে অ্যাড কাউন্ট রিসেট হবে
                editor.apply();
            }

            // Exact string match with today. An empty stored value never matches a formatted date,
            // so a user who has never claimed always reaches the dialog.
            if (lastClaimDate.equals(todayDate)) {
                Toast.makeText(MainActivity.this, "আপনি আজকের মতো ইতিমধ্যে ওয়াচ অ্যান্ড আর্ন সম্পন্ন করেছেন। আগামীকাল আবার চেষ্টা করুন!", Toast.LENGTH_LONG).show();
            } else {
                showWatchEarnDialog();
            }
        };

        // --- Telegram ID Check & Input Dialog Flow ---
        if (currentTelegramId.isEmpty()) {
            // ডিপ লিংক চেক করা
            Intent intent = getIntent();
            // The deep link is checked only when nothing was saved, so a saved id takes precedence
            // over any id in the launching intent.
            if (intent != null && intent.getData() != null) {
                Uri uri = intent.getData();
                currentTelegramId = uri.getQueryParameter("id");
            }

            // extra parameter চেক করা
            if ((currentTelegramId == null || currentTelegramId.isEmpty()) && intent != null && intent.hasExtra("id")) {
                currentTelegramId = intent.getStringExtra("id");
            }
        }

        // A found id is saved right away, so later launches skip the lookup. It is also shown at
        // once, before the server replies.
        if (currentTelegramId != null && !currentTelegramId.isEmpty()) {
            prefs.edit().putString("saved_telegram_id", currentTelegramId).apply();
            tvUserId.setText("ID: " + currentTelegramId);
            fetchUserData(currentTelegramId);
        } else {
            // কোথাও আইডি না পাওয়া গেলে ইনপুট ডায়ালগ দেখাবে
            showTelegramIdInputDialog();
        }

        // Pull-to-refresh reloads the user. With no id yet it stops the spinner itself, because no
        // request will arrive to stop it, and asks for the id.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (currentTelegramId != null && !currentTelegramId.isEmpty()) {
                fetchUserData(currentTelegramId);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                showTelegramIdInputDialog();
            }
        });

        // Deposit has no status check, because depositing is how an inactive account is activated.
        // The inactive warning dialog also opens it.
        btnDeposit.setOnClickListener(v -> showDepositDialog());
        btnWithdraw.setOnClickListener(v -> {
            // A null status or anything other than "Active", ignoring case, shows the warning.
            // Before the first successful load the field still holds "Inactive".
            if (accountStatus != null && accountStatus.equalsIgnoreCase("Active")) {
                showWithdrawDialog();
            } else {
                showInactiveWarningDialog();
            }
        });

        // সব ফিচার কার্ডের ক্লিক লিসেনার যুক্ত করা
        setupFeatureClickListener(cardWatchEarn, "Watch & Earn");
        setupFeatureClickListener(cardLudo, "Ludo Match");
        setupFeatureClickListener(cardDailyBonus, "Daily Bonus");
        setupFeatureClickListener(cardQuiz, "Quiz Task");
        setupFeatureClickListener(cardMonthlyReward, "Monthly Reward");
        setupFeatureClickListener(cardRefer, "Refer & Earn");
        setupFeatureClickListener(cardSupport, "Support");
        setupFeatureClickListener(cardSpinWin, "Spin & Win");
        setupFeatureClickListener(cardTeam, "My Team");
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatch threads before the activity is torn down. Requests still
        // waiting in the queue are then not run.
        requestQueue.stop();
        super.onDestroy();
    }

    private void setupFeatureClickListener(MaterialCardView card, String featureName) {
        // A card missing from the layout is skipped instead of throwing.
        if (card != null) {
            card.setOnClickListener(v -> {
                // একাউন্ট চেক লজিক - ইনঅ্যাক্টিভ থাকলে সব কার্ড লক থাকবে
                if (accountStatus == null || !accountStatus.equalsIgnoreCase("Active")) {
                    showInactiveWarningDialog();
                    return;
                }

                // The action is chosen by the card's view id, not by featureName. Renaming a label
                // therefore does not change which dialog opens.
                if (card.getId() == R.id.cardDailyBonus) {
                    claimDailyBonus();
                } else if (card.getId() == R.id.cardSpinWin) {
                    showSpinDialog();
                } else if (card.getId() == R.id.cardMonthlyReward) {
                    showMonthlyRewardDialog();
                } else if (card.getId() == R.id.cardLudo) {
                    showLudoMatchDialog();
                } else if (card.getId() == R.id.cardSupport) {
                    openTelegramSupport();
                } else if (card.getId() == R.id.cardRefer) {
                    showReferDialog();
                } else if (card.getId() == R.id.cardWatchEarn) {
                    // Passes the clicked view to the shared lambda, which ignores it.
                    watchEarnDailyCheck.onClick(v);
                } else if (card.getId() == R.id.cardQuiz) {
                    fetchQuizFromServer();
                } else if (card.getId() == R.id.cardTeam) {
                    showTeamDialog();
                } else {
                    Toast.makeText(MainActivity.this, featureName + " খুলছে...", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // ==========================================
    // টেলিগ্রাম আইডি ইনপুট ডায়ালগ ম্যানেজমেন্ট
    // ==========================================
    private void showTelegramIdInputDialog() {
        // Uses the platform AlertDialog builder, unlike the AppCompat AlertDialog used for the
        // other dialogs.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_telegram_input, null);
        builder.setView(dialogView);

        EditText etTelegramInput = dialogView.findViewById(R.id.etTelegramId);
        Button btnSubmitId = dialogView.findViewById(R.id.btnSubmitId);

        android.app.AlertDialog alertDialog = builder.create();
        // Cannot be cancelled with back or an outside tap, so the only way out is a non-empty id.
        alertDialog.setCancelable(false);
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        btnSubmitId.setOnClickListener(v -> {
            String inputId = etTelegramInput.getText().toString().trim();
            // The input is trimmed first, so an id of only spaces is rejected. A valid id is saved
            // under the same key onCreate reads.
            if (!inputId.isEmpty()) {
                getSharedPreferences("EarnTreePrefs", MODE_PRIVATE).edit().putString("saved_telegram_id", inputId).apply();
                currentTelegramId = inputId;
                tvUserId.setText("ID: " + currentTelegramId);
                // The fetch is queued before the dialog is dismissed, and the header shows the id
                // right away.
                fetchUserData(currentTelegramId);
                alertDialog.dismiss();
            } else {
                Toast.makeText(MainActivity.this, "দয়া করে সঠিক টেলিগ্রাম আইডি লিখুন!", Toast.LENGTH_SHORT).show();
            }
        });

        alertDialog.show();
    }

    // ==========================================
    // কুইজ ম্যানেজমেন্ট সেকশন (Quiz Method)
    // ==========================================
    private void fetchQuizFromServer() {
        // Loads the whole quiz set in a single GET. A "status" other than "success" shows the
        // server's "message" field instead.
        String url = backendUrl + "get_quizzes.php";
        JsonObjectRequest getQuizRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        // A missing key makes getString throw a JSONException, which lands in the
                        // catch below as a toast.
                        if (response.getString("status").equals("success")) {
                            globalQuizzesArray = response.getJSONArray("quizzes");
                            // Index and score are reset only after a successful load. A failed
                            // fetch leaves the previous round's values in place.
                            currentQuizIndex = 0;
                            correctAnswersCount = 0;
                            showSingleQuizDialog();
                        } else {
                            Toast.makeText(MainActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(MainActivity.this, "JSON Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Toast.makeText(MainActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
                });
        requestQueue.add(getQuizRequest);
    }

    private void showSingleQuizDialog() {
        // Does nothing for a missing or empty array, so no dialog appears when the server sends no
        // quizzes.
        if (globalQuizzesArray == null || globalQuizzesArray.length() == 0) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_quiz, null, false);
        builder.setView(dialogView);
        // Stored in the field before any question is loaded, so the end branch in
        // loadQuestionIntoDialog can dismiss it.
        quizDialog = builder.create();
        if (quizDialog.getWindow() != null) quizDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        quizDialog.setCanceledOnTouchOutside(false);
        // Back and outside taps are disabled. The dialog closes only through the close icon or
        // after the last question.
        quizDialog.setCancelable(false);

        TextView tvTimer = dialogView.findViewById(R.id.tvTimer);
        TextView tvQuestion = dialogView.findViewById(R.id.tvQuestion);
        RadioGroup radioGroupOptions = dialogView.findViewById(R.id.radioGroupOptions);
        RadioButton rbOpt1 = dialogView.findViewById(R.id.rbOpt1);
        RadioButton rbOpt2 = dialogView.findViewById(R.id.rbOpt2);
        RadioButton rbOpt3 = dialogView.findViewById(R.id.rbOpt3);
        RadioButton rbOpt4 = dialogView.findViewById(R.id.rbOpt4);
        MaterialButton btnSubmitQuiz = dialogView.findViewById(R.id.btnSubmitQuiz);
        ImageView btnCloseDialog = dialogView.findViewById(R.id.btnCloseDialog);

        if (btnCloseDialog != null) {
            // Cancelling the timer stops its onFinish from loading another question. Closing this
            // way submits no result to the server.
            btnCloseDialog.setOnClickListener(v -> {
                if (quizTimer != null) quizTimer.cancel();
                if (quizDialog != null && quizDialog.isShowing()) quizDialog.dismiss();
                Toast.makeText(MainActivity.this, "কুইজ বাতিল করা হয়েছে!", Toast.LENGTH_SHORT).show();
            });
        }

        // The question is loaded before show, so the first question and its timer are set up when
        // the dialog appears.
        loadQuestionIntoDialog(dialogView, tvTimer, tvQuestion, radioGroupOptions, rbOpt1, rbOpt2, rbOpt3, rbOpt4, btnSubmitQuiz);
        quizDialog.show();
    }

    private void loadQuestionIntoDialog(View dialogView, TextView tvTimer, TextView tvQuestion, RadioGroup radioGroupOptions, RadioButton rbOpt1, RadioButton rbOpt2, RadioButton rbOpt3, RadioButton rbOpt4, MaterialButton btnSubmitQuiz) {
        // A round ends after five questions even if the server sent more, or earlier when the
        // array is shorter. For example, with three quizzes the score can reach at most 3, which
        // is never 5, so "wrong" is submitted.
        if (currentQuizIndex >= 5 || currentQuizIndex >= globalQuizzesArray.length()) {
            if (quizDialog != null && quizDialog.isShowing()) quizDialog.dismiss();
            // Only a perfect score of 5 sends "success". Four correct answers out of five still
            // sends "wrong".
            if (correctAnswersCount == 5) {
                submitQuizAnswerToServer("success");
            } else {
                submitQuizAnswerToServer("wrong");
            }
            return;
        }

        try {
            JSONObject quizObj = globalQuizzesArray.getJSONObject(currentQuizIndex);
            String question = quizObj.getString("question");
            String opt1 = quizObj.getString("option1");
            String opt2 = quizObj.getString("option2");
            String opt3 = quizObj.getString("option3");
            String opt4 = quizObj.getString("option4");
            String correctOpt = quizObj.getString("correct_option");

            // Maps correct_option "1", "2" or "3" to that option's text, and any other value to
            // option 4. For example "2" gives opt2, and "5" or "" gives opt4.
            String actualCorrectAnswer = correctOpt.equals("1") ? opt1 : correctOpt.equals("2") ? opt2 : correctOpt.equals("3") ? opt3 : opt4;

            // The same radio buttons are reused for every question, so the previous selection and
            // the green/red colours must be cleared here.
            radioGroupOptions.clearCheck();
            rbOpt1.setTextColor(getResources().getColor(android.R.color.white));
            rbOpt2.setTextColor(getResources().getColor(android.R.color.white));
            rbOpt3.setTextColor(getResources().getColor(android.R.color.white));
            rbOpt4.setTextColor(getResources().getColor(android.R.color.white));
            // Re-enables the submit button, which the previous answer left disabled during its
            // one-second pause.
            btnSubmitQuiz.setEnabled(true);

            // The "/5" denominator is fixed text, even when the array holds fewer than five
            // quizzes.
            tvQuestion.setText("প্রশ্ন (" + (currentQuizIndex + 1) + "/5): " + question);
            rbOpt1.setText(opt1);
            rbOpt2.setText(opt2);
            rbOpt3.setText(opt3);
            rbOpt4.setText(opt4);

            // Cancelling first keeps a leftover timer from advancing the index a second time.
            if (quizTimer != null) quizTimer.cancel();
            // Runs 15 s with 1 s ticks. The label shows whole seconds left by integer division, so
            // 14 999 ms shows 14. On timeout the question advances without scoring, which counts
            // it as unanswered.
            quizTimer = new CountDownTimer(15000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tvTimer.setText("সময় বাকি: " + (millisUntilFinished / 1000) + " সেকেন্ড");
                }

                @Override
                public void onFinish() {
                    Toast.makeText(MainActivity.this, "সময় শেষ!", Toast.LENGTH_SHORT).show();
                    currentQuizIndex++;
                    loadQuestionIntoDialog(dialogView, tvTimer, tvQuestion, radioGroupOptions, rbOpt1, rbOpt2, rbOpt3, rbOpt4, btnSubmitQuiz);
                }
            }.start();

            // The listener is rebound for every question, so the lambda holds this question's
            // correct answer and not a stale one.
            btnSubmitQuiz.setOnClickListener(null);
            btnSubmitQuiz.setOnClickListener(v -> {
                int selectedId = radioGroupOptions.getCheckedRadioButtonId();
                // Submitting with nothing selected is refused, and the timer keeps running.
                if (selectedId == View.NO_ID) {
                    Toast.makeText(MainActivity.this, "দয়া করে একটি অপশন সিলেক্ট করুন!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Stopping the timer keeps onFinish from advancing the question a second time
                // during the one-second pause.
                if (quizTimer != null) quizTimer.cancel();
                RadioButton selectedRb = dialogView.findViewById(selectedId);
                String selectedAnswer = selectedRb.getText().toString();

                // Answers are compared by their displayed text. If two options have identical
                // text, choosing either one counts as correct.
                if (selectedAnswer.equals(actualCorrectAnswer)) {
                    correctAnswersCount++;
                    selectedRb.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                } else {
                    selectedRb.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    // After a wrong answer, whichever of the four options carries the correct text
                    // is coloured green, so the user sees the right answer during the pause.
                    if (rbOpt1.getText().toString().equals(actualCorrectAnswer)) rbOpt1.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                    if (rbOpt2.getText().toString().equals(actualCorrectAnswer)) rbOpt2.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                    if (rbOpt3.getText().toString().equals(actualCorrectAnswer)) rbOpt3.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                    if (rbOpt4.getText().toString().equals(actualCorrectAnswer)) rbOpt4.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                }

                // Disabling the button stops repeated taps during the pause from scoring the
                // answer twice or advancing more than once.
                btnSubmitQuiz.setEnabled(false);
                Handler handler = new Handler(Looper.getMainLooper());
                // After one second the next question loads into the same views, or the end branch
                // submits the result.
                handler.postDelayed(() -> {
                    currentQuizIndex++;
                    loadQuestionIntoDialog(dialogView, tvTimer, tvQuestion, radioGroupOptions, rbOpt1, rbOpt2, rbOpt3, rbOpt4, btnSubmitQuiz);
                }, 1000);
            });

        } catch (JSONException e) {
            // A quiz object missing a key is only logged. No new timer or submit listener is set
            // for it, so the dialog waits on the close icon.
            e.printStackTrace();
        }
    }

    /**
     * Posts the round result ("success" or "wrong") with the Telegram id. The server replies with
     * JSON, and its message is always shown.
     */
    private void submitQuizAnswerToServer(String resultStatus) {
        String url = backendUrl + "quiz_reward.php";
        StringRequest submitRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String msg = obj.getString("message");
                        String status = obj.getString("status");
                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                        // The balance is reloaded only when the server accepts and the local
                        // result was "success". A "wrong" round never triggers a reload.
                        if (status.equals("success") && resultStatus.equals("success")) {
                            fetchUserData(currentTelegramId);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(MainActivity.this, "JSON Error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Toast.makeText(MainActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("telegram_id", currentTelegramId);
                params.put("quiz_result", resultStatus);
                return params;
            }
        };
        requestQueue.add(submitRequest);
    }

    private void showWatchEarnDialog() {
        // A second open while the dialog is showing only refreshes the counter and button states.
        if (adDialog != null && adDialog.isShowing()) {
            updateDialogUI();
            return;
        }

        adDialog = new Dialog(MainActivity.this);
        // A plain Dialog with its own layout. Its views are looked up on the dialog itself, not
        // through an inflated view.
        adDialog.setContentView(R.layout.dialog_watch_earn);

        if (adDialog.getWindow() != null) {
            adDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        adDialog.setCanceledOnTouchOutside(false);
        // Locked at first. The timer's onFinish unlocks back and outside taps once an ad has been
        // counted.
        adDialog.setCancelable(false);

        tvAdCountRef = adDialog.findViewById(R.id.tvAdCount);
        MaterialButton btnWatchAd = adDialog.findViewById(R.id.btnWatchAd);
        btnSubmitRef = adDialog.findViewById(R.id.btnSubmitEarn);

        // ডায়ালগ চালু হওয়ার সময় সেভ করা অ্যাড কাউন্ট লোড করা
        SharedPreferences adPrefs = getSharedPreferences("EarnPrefs", MODE_PRIVATE);
        // Loads the day's progress, which watchEarnDailyCheck may just have reset to 0. A dialog
        // opened this way therefore continues from the saved count.
        adWatchedCount = adPrefs.getInt("ad_count", 0);
        updateDialogUI();

        // অ্যাড দেখার বাটন
        btnWatchAd.setOnClickListener(v -> {
            // Nine or fewer counted ads allow another. At 10 only the claim message appears.
            if (adWatchedCount < 10) {
                // The button is disabled and greyed while the 15-second timer runs, so a second
                // tap cannot start overlapping timers.
                btnWatchAd.setEnabled(false);
                btnWatchAd.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#9E9E9E")));
                Toast.makeText(MainActivity.this, "Loading.....!", Toast.LENGTH_LONG).show();

                Uri webpage = Uri.parse("https://omg10.com/4/YOUR_ZONE_ID");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // Opens the ad page through ACTION_VIEW, which hands it to whatever app handles
                // that URI.
                startActivity(intent);

                // After 15 s of ticking, onFinish adds one ad to the count. The label shows whole
                // seconds left, from 14 down to 0.
                new CountDownTimer(15000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        btnWatchAd.setText("অ্যাড দেখা হচ্ছে... (" + (millisUntilFinished / 1000) + "s)");
                    }

                    @Override
                    public void onFinish() {
                        // The limit is checked again when the timer ends, so the count never goes
                        // past 10.
                        if (adWatchedCount < 10) {
                            adWatchedCount++;

                            // অ্যাড কাউন্ট এখানে লোকাল ফোনের স্টোরেজে সেভ করে রাখা হচ্ছে
                            SharedPreferences prefs = getSharedPreferences("EarnPrefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("ad_count", adWatchedCount);
                            editor.apply();

                            Toast.makeText(MainActivity.this, "অ্যাড দেখা সফল হয়েছে! (" + adWatchedCount + "/10)", Toast.LENGTH_SHORT).show();
                            updateDialogUI();
                            btnWatchAd.setEnabled(true);
                            btnWatchAd.setText("▶️ পরবর্তী অ্যাড দেখুন");
                            btnWatchAd.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#4CAF50")));

                            // Once at least one ad has been counted, the dialog becomes
                            // cancellable.
                            adDialog.setCancelable(true);
                            adDialog.setCanceledOnTouchOutside(true);
                        }
                    }
                }.start();
            } else {
                Toast.makeText(MainActivity.this, "আজকের ১০টি অ্যাড দেখা শেষ! অনুগ্রহ করে ২ টাকা ক্লেম করুন।", Toast.LENGTH_SHORT).show();
            }
        });

        btnSubmitRef.setOnClickListener(v -> {
            // The claim needs a full 10. The dialog is dismissed before the request is queued, so
            // server messages appear as toasts over the main screen.
            if (adWatchedCount >= 10) {
                adDialog.dismiss();
                submitWatchEarnToServer();
            } else {
                Toast.makeText(MainActivity.this, "আগে ১০টি অ্যাড সম্পূর্ণ করুন!", Toast.LENGTH_SHORT).show();
            }
        });

        adDialog.show();
    }

    private void updateDialogUI() {
        // Skipped until showWatchEarnDialog has bound both views. Calls before the first build
        // change nothing.
        if (tvAdCountRef != null && btnSubmitRef != null) {
            tvAdCountRef.setText("অ্যাড দেখা হয়েছে: " + adWatchedCount + "/10");
            // The claim button turns enabled and green exactly at 10 or more. Below that it stays
            // disabled and grey, for example at 9/10.
            if (adWatchedCount >= 10) {
                btnSubmitRef.setEnabled(true);
                btnSubmitRef.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#4CAF50")));
            } else {
                btnSubmitRef.setEnabled(false);
                btnSubmitRef.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#9E9E9E")));
            }
        }
    }

    private void submitWatchEarnToServer() {
        // Posts only the Telegram id. The server decides whether the reward is paid and sends back
        // a message and a status.
        String url = backendUrl + "watch_earn.php";

        StringRequest request = new StringRequest(
                Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String msg = obj.getString("message");
                        String status = obj.getString("status");

                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();

                        if (status.equals("success")) {
                            // রিওয়ার্ড ক্লেম হওয়ার পর ব্যালেন্স রিয়েল-টাইমে আপডেট করা
                            fetchUserData(currentTelegramId);

                            // লোকাল অ্যাড কাউন্ট ০ করে দেওয়া
                            SharedPreferences adPrefs = getSharedPreferences("EarnPrefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = adPrefs.edit();
                            // Zeroing the saved count on success means a dialog reopened the same
                            // day starts from 0/10.
                            editor.putInt("ad_count", 0);
                            editor.apply();

                            // সফলভাবে ক্লেম করার পর ডায়ালগটি অটোমেটিক বন্ধ করে দেওয়া
                            if (adDialog != null && adDialog.isShowing()) {
                                adDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(MainActivity.this, "রেসপন্স পার্স করতে সমস্যা হয়েছে!", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    String errorMsg;
                    // Volley errors often have no message, so a fixed fallback text is used to
                    // avoid showing "null".
                    if (error.getMessage() != null) {
                        errorMsg = error.getMessage();
                    } else {
                        errorMsg = "সংযোগ বিচ্ছিন্ন";
                    }
                    Toast.makeText(MainActivity.this, "নেটওয়ার্ক এরর: " + errorMsg, Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // আইডি ইউজার থেকে নেওয়া হচ্ছে
                params.put("telegram_id", currentTelegramId);
                return params;
            }
        };

        // রিকোয়েস্ট সেন্ড করা
        requestQueue.add(request);
    }

    // --- ডেইলি বোনাস ফাংশন ---
    private void claimDailyBonus() {
        // Only shows the prompt. Eligibility and the amount are decided by the server after the
        // claim tap.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_daily_bonus, null, false);
        builder.setView(dialogView);

        AlertDialog bonusDialog = builder.create();
        if (bonusDialog.getWindow() != null) {
            bonusDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        MaterialButton btnClaimBonus = dialogView.findViewById(R.id.btnClaimBonus);
        btnClaimBonus.setOnClickListener(v -> {
            // The dialog closes before the request is sent, so the result appears as a toast on
            // the main screen.
            bonusDialog.dismiss();
            sendDailyBonusRequestToServer();
        });

        bonusDialog.show();
    }

    private void sendDailyBonusRequestToServer() {
        // Posts the Telegram id. On a "success" status the user data is fetched again so the new
        // balance appears.
        String url = backendUrl + "daily_bonus.php";
        StringRequest bonusRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");
                        String message = obj.getString("message");
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                        if (status.equals("success")) {
                            fetchUserData(currentTelegramId);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(MainActivity.this, "Response Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(MainActivity.this, "Network Error: সংযোগ সমস্যা!", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("telegram_id", currentTelegramId);
                return params;
            }
        };

        requestQueue.add(bonusRequest);
    }

    // --- মান্থলি রিওয়ার্ড ফাংশন ---
    private void showMonthlyRewardDialog() {
        // The id is URI-encoded into the query string, so characters such as '&' or spaces cannot
        // break the parameters.
        String url = backendUrl + "monthly_reward.php?telegram_id=" + Uri.encode(currentTelegramId);

        Toast.makeText(MainActivity.this, "লোড হচ্ছে...", Toast.LENGTH_SHORT).show();

        JsonObjectRequest rewardRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        String message = response.getString("message");
                        // getBoolean throws if is_winner is missing or not boolean-like, which
                        // ends in the JSON error toast without any dialog.
                        boolean isWinner = response.getBoolean("is_winner");

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_monthly_reward, null, false);
                        builder.setView(dialogView);

                        AlertDialog rewardDialog = builder.create();
                        if (rewardDialog.getWindow() != null) {
                            rewardDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }

                        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                        MaterialButton btnClaim = dialogView.findViewById(R.id.btnClaimMonthlyBonus);

                        tvMessage.setText(message);

                        // The same button serves both cases. Winners get a claim action, and
                        // everyone else gets a close action. A layout without the button shows
                        // only the message.
                        if (isWinner && btnClaim != null) {
                            btnClaim.setVisibility(View.VISIBLE);
                            btnClaim.setText("Claim Reward (100 BDT)");
                            btnClaim.setOnClickListener(v -> claimMonthlyRewardFromServer(rewardDialog));
                        } else {
                            if (btnClaim != null) {
                                btnClaim.setVisibility(View.VISIBLE);
                                btnClaim.setText("ঠিক আছে (বন্ধ করুন)");
                                btnClaim.setOnClickListener(v -> rewardDialog.dismiss());
                            }
                        }
                        rewardDialog.show();

                    } catch (JSONException e) {
                        Toast.makeText(MainActivity.this, "JSON Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    String cleanError = error.getMessage() != null ? error.getMessage() : "Unknown";
                    Toast.makeText(MainActivity.this, "Server Error: " + cleanError, Toast.LENGTH_LONG).show();
                });

        requestQueue.add(rewardRequest);
    }

    private void claimMonthlyRewardFromServer(AlertDialog dialog) {
        // Uses the same endpoint with action=claim added. The dialog stays open on a non-success
        // status, so the user can try again.
        String url = backendUrl + "monthly_reward.php?telegram_id=" + Uri.encode(currentTelegramId) + "&action=claim";
        JsonObjectRequest claimRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        String msg = response.getString("message");
                        String status = response.getString("status");
                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                        if (status.equals("success")) {
                            dialog.dismiss();
                            fetchUserData(currentTelegramId);
                        }
                    } catch (JSONException e) {
                        // A malformed claim response is only logged, with no toast.
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(MainActivity.this, "Claim Error", Toast.LENGTH_SHORT).show());
        requestQueue.add(claimRequest);
    }

    // --- লুডো ম্যাচ ফাংশন ---
    private void showLudoMatchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_ludo, null, false);
        builder.setView(dialogView);

        // Built first and shown at the end. The room code request fills in its views
        // asynchronously, which may happen after it is visible.
        AlertDialog ludoDialog = builder.create();

        if (ludoDialog.getWindow() != null) {
            ludoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        final TextView tvRoomCode = dialogView.findViewById(R.id.tvRoomCode);
        final AppCompatButton btnCopyRoomCode = dialogView.findViewById(R.id.btnCopyRoomCode);
        final AppCompatButton btnSubmitWinScreenshot = dialogView.findViewById(R.id.btnSubmitWinScreenshot);

        // Placeholder text and a disabled copy button remain until a usable code arrives.
        tvRoomCode.setText("রুম কোডের জন্য অপেক্ষা করুন...");
        btnCopyRoomCode.setEnabled(false);

        String url = backendUrl + "telegram_webhook.php?get_ludo_room=1";

        StringRequest dbRequest = new StringRequest(
                Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        boolean success = json.getBoolean("success");

                        // When success is false the placeholder stays, and the copy button stays
                        // disabled.
                        if (success) {
                            String codeFromDb = json.getString("room_code");

                            // A blank code, or one equal to the text "null", counts as no room, so
                            // that string is never shown or copied.
                            if (codeFromDb != null && !codeFromDb.trim().isEmpty() && !codeFromDb.equals("null")) {
                                tvRoomCode.setText("রুম কোড: " + codeFromDb);
                                btnCopyRoomCode.setEnabled(true);
                                // The copy listener is bound only after a valid code arrives, and
                                // it copies that exact string.
                                btnCopyRoomCode.setOnClickListener(v -> {
                                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    android.content.ClipData clip = android.content.ClipData.newPlainText("Room Code", codeFromDb);
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(MainActivity.this, "রুম কোড কপি করা হয়েছে!", Toast.LENGTH_SHORT).show();
                                });
                            } else {
                                tvRoomCode.setText("⚠️ বর্তমানে কোনো রুম কোড দেওয়া হয়নি। অপেক্ষা করুন!");
                                btnCopyRoomCode.setEnabled(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tvRoomCode.setText("রুম কোড লোড করতে সমস্যা হয়েছে।");
                    }
                },
                error -> {
                    tvRoomCode.setText("⚠️ ইন্টারনেট কানেকশন চেক করুন।");
                });
        requestQueue.add(dbRequest);

        // Dismisses the dialog, then opens the bot link through ACTION_VIEW. A failure to start
        // the activity shows a toast instead of crashing.
        btnSubmitWinScreenshot.setOnClickListener(v -> {
            ludoDialog.dismiss();

            try {
                Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/demo_helper_bot"));
                startActivity(openIntent);
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "আপনার ফোনে টেলিগ্রাম অ্যাপ ইন্সটল করা নেই!", Toast.LENGTH_LONG).show();
            }
        });

        ludoDialog.show();
    }

    // --- লাকি স্পিন ফাংশন ---
    private void showSpinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_spin, null, false);
        builder.setView(dialogView);

        AlertDialog spinDialog = builder.create();
        if (spinDialog.getWindow() != null) {
            spinDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        AppCompatButton btnStartSpin = dialogView.findViewById(R.id.btnStartSpin);
        // The dialog closes and the request is posted. The spin outcome and its message come
        // entirely from the server.
        btnStartSpin.setOnClickListener(v -> {
            spinDialog.dismiss();
            performSpinWin();
        });

        spinDialog.show();
    }

    private void performSpinWin() {
        // Posts the Telegram id and shows the server's message. A "success" status triggers a
        // balance reload.
        String url = backendUrl + "spin_reward.php";
        StringRequest spinRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String message = obj.getString("message");

                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();

                        String status = obj.getString("status");
                        if (status.equals("success")) {
                            fetchUserData(currentTelegramId);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(MainActivity.this, "Error parsing data", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(MainActivity.this, "Network Error", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("telegram_id", currentTelegramId);
                return params;
            }
        };
        requestQueue.add(spinRequest);
    }

    // ======= MY TEAM DIALOG FUNCTION =======
    private void showTeamDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_team, null, false);
        builder.setView(dialogView);

        final TextView tvReferSummary = dialogView.findViewById(R.id.tvReferSummary);
        final ListView listViewTeam = dialogView.findViewById(R.id.listViewTeam);

        // The request is queued before the dialog is created. Its callback writes into views of
        // the dialog that is already showing.
        String url = backendUrl + "get_team.php?telegram_id=" + Uri.encode(currentTelegramId);

        JsonObjectRequest teamRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        if (response.getString("status").equals("success")) {
                            String totalRefers = response.getString("total_referrals");

                            // Only the total comes from the server. The per-level amounts are
                            // fixed text.
                            tvReferSummary.setText("মোট রেফার: " + totalRefers + " জন | লেভেল ১ (৪০৳), লেভেল ২ (১৫৳), লেভেল ৩ (১০৳)");

                            JSONArray referrals = response.getJSONArray("referrals");
                            ArrayList<Map<String, String>> teamList = new ArrayList<>();

                            // Each referral becomes a row map. The bonus column shows a fixed
                            // amount when the status is "Active", ignoring case, and "Pending" for
                            // any other status.
                            for (int i = 0; i < referrals.length(); i++) {
                                JSONObject obj = referrals.getJSONObject(i);
                                String firstName = obj.getString("first_name");
                                String username = obj.getString("username");
                                String status = obj.getString("status");

                                Map<String, String> map = new HashMap<>();
                                map.put("name", firstName + " (@" + username + ")");
                                map.put("level", "স্ট্যাটাস: " + status);
                                map.put("bonus", "Active".equalsIgnoreCase(status) ? "+৳৪০" : "Pending");
                                teamList.add(map);
                            }

                            if (listViewTeam != null) {
                                // The keys and view ids pair up by position: name goes to
                                // tvUserName, level to tvUserLevel, bonus to tvUserBonus.
                                SimpleAdapter adapter = new SimpleAdapter(
                                        MainActivity.this,
                                        teamList,
                                        R.layout.item_team_user,
                                        new String[]{"name", "level", "bonus"},
                                        new int[]{R.id.tvUserName, R.id.tvUserLevel, R.id.tvUserBonus}
                                );
                                listViewTeam.setAdapter(adapter);
                            }

                        } else {
                            Toast.makeText(MainActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, "JSON Parsing Error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(MainActivity.this, "টিম ডাটা লোড করতে সমস্যা হয়েছে", Toast.LENGTH_SHORT).show());

        requestQueue.add(teamRequest);

        AlertDialog teamDialog = builder.create();
        if (teamDialog.getWindow() != null) {
            teamDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        teamDialog.show();
    }

    // --- টেলিগ্রাম সাপোর্ট ---
    private void openTelegramSupport() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=demo_helper_bot"));
            startActivity(intent);
        } catch (Exception e) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/demo_helper_bot"));
            startActivity(browserIntent);
        }
    }

    // --- রেফার এন্ড আর্ন ফাংশন ---
    private void showReferDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_refer, null, false);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        TextView tvReferInfo = dialogView.findViewById(R.id.tvReferInfo);
        MaterialButton btnShare = dialogView.findViewById(R.id.btnShare);
        MaterialButton btnClose = dialogView.findViewById(R.id.btnClose);

        // The referral link carries the user's id as the start parameter.
        String botUsername = "demo_helper_bot";
        String referLink = "https://t.me/" + botUsername + "?start=" + currentTelegramId;

        tvReferInfo.setText("🎁 রেফার করে ইনকাম করুন লেভেল ৩ পর্যন্ত!\n\n" +
                "• লেভেল ১: ৪০ টাকা (ডিপোজিটে)\n" +
                "• লেভেল ২: ১৫ টাকা\n" +
                "• লেভেল ৩: ১০ টাকা\n\n" +
                "আপনার রেফারেল লিংক:\n" + referLink);

        // Sends the link through the system share sheet as plain text.
        btnShare.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareBody = "ঘরে বসে প্রতিদিন ইনকাম করুন! জয়েন করুন এই অ্যাপে:\n" + referLink;
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(intent, "Share via"));
        });

        btnClose.setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.show();
    }

    // --- ইনঅ্যাক্টিভ একাউন্ট ওয়ার্নিং ডায়ালগ ---
    private void showInactiveWarningDialog() {
        // Inactive accounts are routed to the deposit dialog, which is not gated on account
        // status.
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("⚠️ একাউন্ট ইনঅ্যাক্টিভ!")
                .setMessage("কাজ শুরু করতে এবং ইনকাম করতে প্রথমে ডিপোজিট করে আপনার একাউন্ট Active করুন।")
                .setPositiveButton("ডিপোজিট করুন", (dialog, which) -> showDepositDialog())
                .setNegativeButton("বাতিল", null)
                .show();
    }

    // --- ইউজার ডাটা লোড করা ---
    private void fetchUserData(String telegramId) {
        // Loads one user by URI-encoded id. The lambda reads the telegramId argument, not the
        // field, when it writes the ID label.
        String url = backendUrl + "get_user.php?telegram_id=" + Uri.encode(telegramId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    // The refresh spinner is stopped in both the success and error callbacks, so a
                    // pull never leaves it spinning.
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        String status = response.getString("status");
                        if (status.equals("success")) {
                            String name = response.getString("first_name");
                            String balance = response.getString("balance");
                            // Written before the views are updated. From this point every card and
                            // the withdraw button use the new status.
                            accountStatus = response.getString("account_status");

                            tvUserName.setText(name);
                            tvUserId.setText("ID: " + telegramId);
                            tvUserBalance.setText(balance + " BDT");

                            // Only "Active", ignoring case, hides the activation notice. Any other
                            // value, such as "Pending", shows it together with a grey status
                            // label.
                            if (accountStatus.equalsIgnoreCase("Active")) {
                                tvAccountStatus.setText("● Active");
                                tvAccountStatus.setTextColor(ContextCompat.getColor(MainActivity.this, android.R.color.holo_green_dark));
                                if (cardActivationNotice != null) cardActivationNotice.setVisibility(View.GONE);
                            } else {
                                tvAccountStatus.setText("● Inactive");
                                tvAccountStatus.setTextColor(ContextCompat.getColor(MainActivity.this, android.R.color.darker_gray));
                                if (cardActivationNotice != null) cardActivationNotice.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On a non-success status the previous name, balance and account
                            // status stay as they were.
                            Toast.makeText(MainActivity.this, "User not found!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(MainActivity.this, "JSON Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(MainActivity.this, "Network Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                });
        requestQueue.add(jsonObjectRequest);
    }

    private void showDepositDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_deposit, null, false);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        Spinner spinner = dialogView.findViewById(R.id.spinnerDepositMethod);
        TextView tvMethodLabel = dialogView.findViewById(R.id.tvMethodLabel);
        TextView tvPersonalNumber = dialogView.findViewById(R.id.tvPersonalNumber);
        AppCompatButton btnCopyNumber = dialogView.findViewById(R.id.btnCopyNumber);

        EditText etSenderNumber = dialogView.findViewById(R.id.etSenderNumber);
        EditText etTrxId = dialogView.findViewById(R.id.etTrxId);
        AppCompatButton btnSubmitDeposit = dialogView.findViewById(R.id.btnSubmitDeposit);

        String[] methods = {"bKash (বিকাশ)", "Nagad (নগদ)"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_spinner_dropdown_item, methods);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the first method and any other position the second. Only the label
                // changes, because both branches set the same number.
                if (position == 0) {
                    tvMethodLabel.setText("BKASH PERSONAL");
                    tvPersonalNumber.setText("01000000000");
                } else {
                    tvMethodLabel.setText("NAGAD PERSONAL");
                    tvPersonalNumber.setText("01000000000");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Copies whatever the number label currently shows, which follows the spinner selection.
        btnCopyNumber.setOnClickListener(v -> {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Personal Number", tvPersonalNumber.getText().toString());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(MainActivity.this, "নম্বর কপি করা হয়েছে!", Toast.LENGTH_SHORT).show();
        });

        btnSubmitDeposit.setOnClickListener(v -> {
            String senderNo = etSenderNumber.getText().toString().trim();
            String trxId = etTrxId.getText().toString().trim();
            // The spinner's display text, including its bracketed part, is sent as the method.
            String method = spinner.getSelectedItem().toString();

            // Both fields must be non-empty after trimming. The request is queued before the
            // dialog closes, and the number format is not checked.
            if (!senderNo.isEmpty() && !trxId.isEmpty()) {
                submitDepositToServer(method, senderNo, trxId);
                alertDialog.dismiss();
            } else {
                Toast.makeText(MainActivity.this, "দয়া করে সকল তথ্য পূরণ করুন!", Toast.LENGTH_SHORT).show();
            }
        });

        alertDialog.show();
    }

    /**
     * Posts the deposit details and shows only the server's message. The balance and account
     * status are not refetched here.
     */
    private void submitDepositToServer(String method, String senderNo, String trxId) {
        String url = backendUrl + "deposit.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String message = obj.getString("message");
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        Toast.makeText(MainActivity.this, "Response Error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(MainActivity.this, "Network Error: " + error.getMessage(), Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("telegram_id", currentTelegramId);
                params.put("method", method);
                params.put("sender_no", senderNo);
                params.put("trx_id", trxId);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void showWithdrawDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_withdraw, null, false);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Uses the same two method labels as the deposit dialog, with no listener, so the selected
        // text is read only at submit time.
        Spinner spinner = dialogView.findViewById(R.id.spinnerWithdrawMethod);
        EditText etReceiverNumber = dialogView.findViewById(R.id.etReceiverNumber);
        EditText etAmount = dialogView.findViewById(R.id.etWithdrawAmount);
        AppCompatButton btnSubmit = dialogView.findViewById(R.id.btnSubmitWithdraw);

        String[] methods = {"bKash (বিকাশ)", "Nagad (নগদ)"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_spinner_dropdown_item, methods);
        spinner.setAdapter(adapter);

        btnSubmit.setOnClickListener(v -> {
            String method = spinner.getSelectedItem().toString();
            String accNo = etReceiverNumber.getText().toString().trim();
            String amountStr = etAmount.getText().toString().trim();

            // Empty fields are rejected before any parsing.
            if (!accNo.isEmpty() && !amountStr.isEmpty()) {
                int amount;
                try {
                    // Non-numeric text, decimals and values outside the int range all throw
                    // NumberFormatException and show the same toast.
                    amount = Integer.parseInt(amountStr);
                } catch (NumberFormatException e) {
                    Toast.makeText(MainActivity.this, "সঠিক পরিমাণ লিখুন!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 200 is the smallest accepted amount. For example "150" is refused, while "200"
                // passes.
                if (amount < 200) {
                    Toast.makeText(MainActivity.this, "সর্বনিম্ন উইথড্র পরিমাণ ২০০ টাকা হতে হবে!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The parsed value is turned back into text, so input such as "0200" is sent as
                // "200".
                submitWithdrawToServer(method, String.valueOf(amount), accNo);
                alertDialog.dismiss();
            } else {
                Toast.makeText(MainActivity.this, "দয়া করে সকল তথ্য পূরণ করুন!", Toast.LENGTH_SHORT).show();
            }
        });

        alertDialog.show();
    }

    /**
     * Posts the withdrawal request and shows the server's message. The balance is not reloaded
     * afterwards.
     */
    private void submitWithdrawToServer(String method, String amount, String accNo) {
        String url = backendUrl + "withdraw.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String message = obj.getString("message");
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        Toast.makeText(MainActivity.this, "Response Error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(MainActivity.this, "Network Error: " + error.getMessage(), Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("telegram_id", currentTelegramId);
                params.put("method", method);
                params.put("amount", amount);
                params.put("account_no", accNo);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
