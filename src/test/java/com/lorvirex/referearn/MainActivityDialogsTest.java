package com.lorvirex.referearn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDialogsTest {
    @Test
    public void eachDialogOpensForAnActiveUser() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // what get_user.php's account_status sets; the backend comes with stubs/
        Field status = MainActivity.class.getDeclaredField("accountStatus");
        status.setAccessible(true);
        status.set(activity, "Active");

        int[][] opens = {
                {R.id.btnDeposit, R.id.spinnerDepositMethod},
                {R.id.btnWithdraw, R.id.etWithdrawAmount},
                {R.id.cardDailyBonus, R.id.btnClaimBonus},
                {R.id.cardWatchEarn, R.id.tvAdCount},
                {R.id.cardLudo, R.id.tvRoomCode},
                {R.id.cardSpinWin, R.id.btnStartSpin},
                {R.id.cardRefer, R.id.tvReferInfo},
                {R.id.cardTeam, R.id.listViewTeam},
        };
        for (int[] open : opens) {
            activity.findViewById(open[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNotNull(activity.getResources().getResourceEntryName(open[1]), dialog.findViewById(open[1]));
        }

        // the quiz and monthly reward dialogs open on the server's answer: their layouts inflate with the views the code casts
        LayoutInflater inflater = LayoutInflater.from(activity);
        View quiz = inflater.inflate(R.layout.dialog_quiz, null, false);
        RadioButton option = quiz.findViewById(R.id.rbOpt4);
        MaterialButton submit = quiz.findViewById(R.id.btnSubmitQuiz);
        ImageView close = quiz.findViewById(R.id.btnCloseDialog);
        TextView timer = quiz.findViewById(R.id.tvTimer);
        View reward = inflater.inflate(R.layout.dialog_monthly_reward, null, false);
        MaterialButton claim = reward.findViewById(R.id.btnClaimMonthlyBonus);
        TextView teamRow = inflater.inflate(R.layout.item_team_user, null, false).findViewById(R.id.tvUserBonus);
        assertTrue(option != null && submit != null && close != null && timer != null && claim != null && teamRow != null);
    }
}
