package com.example.message_gateways;

/**Automatic Android Studio configuration file.*/
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int background_color = 0x7f05001d;

    public static int ic_launcher_background = 0x7f050066;

  }

  public static final class drawable {
    private drawable() {}

    public static int bg = 0x7f070058;

    public static int bg_square = 0x7f070059;

    public static int border = 0x7f07005a;

    public static int button_connect_with_us = 0x7f070063;

    public static int button_create_account = 0x7f070064;

    public static int button_create_your_account = 0x7f070065;

    public static int button_generate_new_api_key = 0x7f070066;

    public static int button_login_your_account = 0x7f070067;

    public static int button_pay_via_e_wallet = 0x7f070068;

    public static int button_payment_failed = 0x7f070069;

    public static int button_payment_success = 0x7f07006a;

    public static int button_reset_password = 0x7f07006b;

    public static int button_send_email_verification = 0x7f07006c;

    public static int button_sent_test_message = 0x7f07006d;

    public static int button_sign_out_account = 0x7f07006e;

    public static int button_start_receiving_messages = 0x7f07006f;

    public static int button_stop_receiving_messages = 0x7f070070;

    public static int email_icon = 0x7f070076;

    public static int ic_back_white = 0x7f070077;

    public static int ic_launcher_background = 0x7f070080;

    public static int ic_launcher_foreground = 0x7f070081;

    public static int icon_close = 0x7f070086;

    public static int icon_down = 0x7f070087;

    public static int popup_background = 0x7f0700ac;

    public static int reference_number_verification = 0x7f0700ad;

    public static int ripple_effect = 0x7f0700ae;

    public static int rounded_input_field = 0x7f0700af;

    public static int sample_send_single_message = 0x7f0700b0;

    public static int verification_box_background = 0x7f0700b5;

  }

  public static final class font {
    private font() {}

    public static int jetbrains_mono = 0x7f080000;

    public static int jetbrains_mono_light = 0x7f080001;

    public static int jetbrains_mono_regular = 0x7f080002;

    public static int jetbrains_mono_thin = 0x7f080003;

    public static int poppins_bold = 0x7f080005;

    public static int poppins_regular = 0x7f080006;

  }

  public static final class id {
    private id() {}

    public static int account = 0x7f090031;

    public static int amount = 0x7f09004e;

    public static int amountValue = 0x7f09004f;

    public static int api_key = 0x7f090054;

    public static int bottom_layout = 0x7f090067;

    public static int box1 = 0x7f09006c;

    public static int box2 = 0x7f09006d;

    public static int box3 = 0x7f09006e;

    public static int box4 = 0x7f09006f;

    public static int box5 = 0x7f090070;

    public static int box6 = 0x7f090071;

    public static int btnClose = 0x7f090077;

    public static int button_container = 0x7f090079;

    public static int button_list = 0x7f09007a;

    public static int create_account = 0x7f0900a0;

    public static int data_policy = 0x7f0900a6;

    public static int dropdown_icon = 0x7f0900c3;

    public static int email_error = 0x7f0900cc;

    public static int email_field = 0x7f0900cd;

    public static int email_logo = 0x7f0900ce;

    public static int email_verification_button = 0x7f0900cf;

    public static int email_verification_code_error = 0x7f0900d0;

    public static int email_verification_email = 0x7f0900d1;

    public static int email_verification_error = 0x7f0900d2;

    public static int failedGif = 0x7f0900db;

    public static int forgot_password = 0x7f0900e5;

    public static int generateApiKey = 0x7f0900e8;

    public static int login_account = 0x7f090116;

    public static int logo_horizontal = 0x7f090117;

    public static int logo_square = 0x7f090118;

    public static int message = 0x7f090130;

    public static int messageErrorMessage = 0x7f090131;

    public static int new_password_field = 0x7f09015b;

    public static int open_documentation = 0x7f090167;

    public static int password_error = 0x7f090171;

    public static int password_field = 0x7f090172;

    public static int pay_via_paypal_button = 0x7f090178;

    public static int pay_via_qr_button = 0x7f090179;

    public static int payment_failed = 0x7f09017a;

    public static int payment_success = 0x7f09017b;

    public static int paypal_button = 0x7f09017d;

    public static int phoneErrorMessage = 0x7f090180;

    public static int phone_number = 0x7f090181;

    public static int progressBar = 0x7f090187;

    public static int qr_image = 0x7f09018a;

    public static int re_enter_password_field = 0x7f09018d;

    public static int reset_password_error = 0x7f090190;

    public static int reset_password_login_account = 0x7f090191;

    public static int send = 0x7f0901b0;

    public static int send_single_message = 0x7f0901b1;

    public static int send_single_message_failed = 0x7f0901b2;

    public static int send_single_message_success = 0x7f0901b3;

    public static int sign_out = 0x7f0901ba;

    public static int sim_spinner = 0x7f0901bc;

    public static int sms_api_key_test = 0x7f0901c2;

    public static int social = 0x7f0901c7;

    public static int start = 0x7f0901d5;

    public static int successGif = 0x7f0901df;

    public static int terms_and_conditions = 0x7f0901f0;

    public static int textView = 0x7f0901fc;

    public static int title = 0x7f090207;

    public static int toggle_button = 0x7f09020b;

    public static int totalCredits = 0x7f09020e;

    public static int totalCreditsValue = 0x7f09020f;

    public static int verification_code_btn = 0x7f09021e;

  }

  public static final class layout {
    private layout() {}

    public static int activity_buy_credits = 0x7f0c001c;

    public static int activity_email_verification = 0x7f0c001d;

    public static int activity_forgot_password = 0x7f0c001e;

    public static int activity_main = 0x7f0c001f;

    public static int activity_pay_via_qr = 0x7f0c0020;

    public static int activity_payment_failed = 0x7f0c0021;

    public static int activity_payment_success = 0x7f0c0022;

    public static int activity_qr_verification = 0x7f0c0023;

    public static int activity_register = 0x7f0c0024;

    public static int activity_reset_password = 0x7f0c0025;

    public static int activity_send_test_sms = 0x7f0c0026;

    public static int activity_sign_in = 0x7f0c0027;

    public static int activity_single_message_failed = 0x7f0c0028;

    public static int activity_single_message_success = 0x7f0c0029;

    public static int dialog_loading = 0x7f0c003c;

  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_foreground = 0x7f0d0001;

    public static int ic_launcher_round = 0x7f0d0002;

  }

  public static final class raw {
    private raw() {}

    public static int failed = 0x7f0f0000;

    public static int failed2 = 0x7f0f0001;

    public static int ico = 0x7f0f0002;

    public static int success = 0x7f0f0003;

  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f10001c;

    public static int create_account_log_in = 0x7f10002d;

    public static int create_your_account = 0x7f10002e;

    public static int dropdown_icon = 0x7f10002f;

    public static int email = 0x7f100030;

    public static int forgot_password = 0x7f10003c;

    public static int generate_new_api_key = 0x7f10003d;

    public static int hide = 0x7f10003e;

    public static int log_in_with_your_account = 0x7f100042;

    public static int open_documentation = 0x7f10007a;

    public static int password = 0x7f10007b;

    public static int payment_success = 0x7f100081;

    public static int show = 0x7f100089;

    public static int sign_out = 0x7f10008a;

    public static int start_receiving_messages = 0x7f10008b;

    public static int your_password = 0x7f10008d;

  }

  public static final class style {
    private style() {}

    public static int Theme_FreeSMSGatewayAPI = 0x7f1101a1;

  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int file_paths = 0x7f130002;

    public static int network_security_config = 0x7f130004;

  }
}
