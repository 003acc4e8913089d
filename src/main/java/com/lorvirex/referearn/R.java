package com.lorvirex.referearn;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 0x7f050021;
        public static int input_box_stroke_color = 0x7f050060;
        public static int text_border_color = 0x7f0503bf;
        public static int text_color = 0x7f0503c0;
        public static int white = 0x7f0503c3;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int add_money = 0x7f070078;
        public static int app_background = 0x7f070079;
        public static int balance_box_bg = 0x7f07007c;
        public static int bonus = 0x7f07007d;
        public static int btn_style = 0x7f070086;
        public static int btn_style2 = 0x7f070087;
        public static int circular_profile_bg = 0x7f070088;
        public static int close = 0x7f070089;
        public static int dashed_border_bg = 0x7f07008a;
        public static int deposit = 0x7f07008b;
        public static int edittext_bg = 0x7f070091;
        public static int gradient_bg = 0x7f070092;
        public static int gradient_bg_flat = 0x7f070093;
        public static int gradient_bg_flat2 = 0x7f070094;
        public static int gradient_bg_flat3 = 0x7f070095;
        public static int ic_close = 0x7f07009f;
        public static int ic_launcher_background = 0x7f0700a3;
        public static int ic_launcher_foreground = 0x7f0700a4;
        public static int ic_wallet = 0x7f0700ae;
        public static int ludo = 0x7f0700af;
        public static int popup_bg = 0x7f070134;
        public static int quiz = 0x7f070135;
        public static int refer_earn_logo = 0x7f070136;
        public static int referral = 0x7f070137;
        public static int reward = 0x7f070138;
        public static int rounded_background = 0x7f070139;
        public static int spinning = 0x7f07013a;
        public static int status_active_bg = 0x7f07013b;
        public static int support = 0x7f07013c;
        public static int team = 0x7f07013d;
        public static int user = 0x7f070141;
        public static int video = 0x7f070142;
        public static int wallet = 0x7f070143;
    }

    public static final class font {
        private font() {
        }

        public static int abu_akkas = 0x7f080000;
        public static int aestera = 0x7f080001;
        public static int agker = 0x7f080002;
        public static int app_name_font = 0x7f080003;
        public static int app_title_font = 0x7f080004;
        public static int arista2 = 0x7f080005;
        public static int bingo = 0x7f080006;
        public static int droid_logo_bold = 0x7f080007;
        public static int mahin_daka = 0x7f080008;
        public static int melbourne = 0x7f080009;
        public static int melbourne_bold = 0x7f08000a;
        public static int ngetic = 0x7f08000b;
        public static int oughter = 0x7f08000c;
        public static int roster_font = 0x7f08000d;
    }

    public static final class id {
        private id() {
        }

        public static int btnClaimBonus = 0x7f09006b;
        public static int btnClaimMonthlyBonus = 0x7f09006c;
        public static int btnClose = 0x7f09006d;
        public static int btnCloseDialog = 0x7f09006e;
        public static int btnCopyNumber = 0x7f09006f;
        public static int btnCopyRoomCode = 0x7f090070;
        public static int btnDeposit = 0x7f090071;
        public static int btnShare = 0x7f090072;
        public static int btnStartSpin = 0x7f090073;
        public static int btnSubmitDeposit = 0x7f090074;
        public static int btnSubmitEarn = 0x7f090075;
        public static int btnSubmitId = 0x7f090076;
        public static int btnSubmitQuiz = 0x7f090077;
        public static int btnSubmitWinScreenshot = 0x7f090078;
        public static int btnSubmitWithdraw = 0x7f090079;
        public static int btnWatchAd = 0x7f09007a;
        public static int btnWithdraw = 0x7f09007b;
        public static int cardActivationNotice = 0x7f090080;
        public static int cardDailyBonus = 0x7f090081;
        public static int cardLudo = 0x7f090082;
        public static int cardMonthlyReward = 0x7f090083;
        public static int cardProfile = 0x7f090084;
        public static int cardQuiz = 0x7f090085;
        public static int cardRefer = 0x7f090086;
        public static int cardSpinWin = 0x7f090087;
        public static int cardSupport = 0x7f090088;
        public static int cardTeam = 0x7f090089;
        public static int cardWatchEarn = 0x7f09008a;
        public static int etReceiverNumber = 0x7f0900db;
        public static int etSenderNumber = 0x7f0900dc;
        public static int etTelegramId = 0x7f0900dd;
        public static int etTrxId = 0x7f0900de;
        public static int etWithdrawAmount = 0x7f0900df;
        public static int ivUserLogo = 0x7f090115;
        public static int layoutActionButtons = 0x7f09011a;
        public static int layoutFixedHeader = 0x7f09011b;
        public static int listViewTeam = 0x7f090123;
        public static int main = 0x7f090126;
        public static int radioGroupOptions = 0x7f0901a7;
        public static int rbOpt1 = 0x7f0901a9;
        public static int rbOpt2 = 0x7f0901aa;
        public static int rbOpt3 = 0x7f0901ab;
        public static int rbOpt4 = 0x7f0901ac;
        public static int scrollableMenu = 0x7f0901c1;
        public static int spinnerDepositMethod = 0x7f0901e0;
        public static int spinnerWithdrawMethod = 0x7f0901e1;
        public static int swipeRefreshLayout = 0x7f0901f8;
        public static int tvAccountStatus = 0x7f09022d;
        public static int tvAdCount = 0x7f09022e;
        public static int tvMessage = 0x7f09022f;
        public static int tvMethodLabel = 0x7f090230;
        public static int tvPersonalNumber = 0x7f090231;
        public static int tvQuestion = 0x7f090232;
        public static int tvReferInfo = 0x7f090233;
        public static int tvReferSummary = 0x7f090234;
        public static int tvRoomCode = 0x7f090235;
        public static int tvTimer = 0x7f090236;
        public static int tvUserBalance = 0x7f090237;
        public static int tvUserBonus = 0x7f090238;
        public static int tvUserId = 0x7f090239;
        public static int tvUserLevel = 0x7f09023a;
        public static int tvUserName = 0x7f09023b;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 0x7f0c001c;
        public static int dialog_daily_bonus = 0x7f0c002d;
        public static int dialog_deposit = 0x7f0c002e;
        public static int dialog_ludo = 0x7f0c002f;
        public static int dialog_monthly_reward = 0x7f0c0030;
        public static int dialog_quiz = 0x7f0c0031;
        public static int dialog_refer = 0x7f0c0032;
        public static int dialog_spin = 0x7f0c0033;
        public static int dialog_team = 0x7f0c0034;
        public static int dialog_telegram_input = 0x7f0c0035;
        public static int dialog_watch_earn = 0x7f0c0036;
        public static int dialog_withdraw = 0x7f0c0037;
        public static int item_team_user = 0x7f0c003a;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f10001c;
    }

    public static final class style {
        private style() {
        }

        public static int Base_Theme_EarnTree = 0x7f110058;
        public static int CircleImage = 0x7f11012f;
        public static int ServiceItemStyle = 0x7f110174;
        public static int ServiceTextStyle = 0x7f110175;
        public static int Theme_EarnTree = 0x7f1102b1;
        public static int circleImageView = 0x7f1105ee;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
    }
}
