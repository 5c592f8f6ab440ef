package ru.rustore.sdk.pushclient;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int vkpns_default_notification_icon = 2131231012;
  }

  public static final class string {
    private string() {}

    public static int push_client_common_cancel = 2131886422;

    public static int push_client_common_close = 2131886423;

    public static int push_client_common_not_now = 2131886424;

    public static int push_client_common_ok = 2131886425;

    public static int push_client_default_open_error = 2131886426;

    public static int ru_store_push_client_background_work_unavailable_button = 2131886432;

    public static int ru_store_push_client_background_work_unavailable_text = 2131886433;

    public static int ru_store_push_client_background_work_unavailable_title = 2131886434;

    public static int ru_store_push_client_not_installed_button = 2131886435;

    public static int ru_store_push_client_not_installed_text = 2131886436;

    public static int ru_store_push_client_not_installed_title = 2131886437;

    public static int ru_store_push_client_outdated_button = 2131886438;

    public static int ru_store_push_client_outdated_text = 2131886439;

    public static int ru_store_push_client_outdated_title = 2131886440;

    public static int ru_store_push_client_unknown_feature_text = 2131886441;

    public static int ru_store_push_client_unknown_feature_title = 2131886442;

    public static int ru_store_push_client_user_unauthorized_button = 2131886443;

    public static int ru_store_push_client_user_unauthorized_text = 2131886444;

    public static int ru_store_push_client_user_unauthorized_title = 2131886445;

    public static int vkpns_default_notification_channel_name = 2131886482;
  }
}
