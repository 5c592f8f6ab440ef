package com.vk.id.captcha;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int fade_in = 2130772002;

    public static int fade_out = 2130772003;
  }

  public static final class color {
    private color() {}

    public static int vk_background_accent = 2131100452;

    public static int vk_background_modal = 2131100453;

    public static int vk_background_tint = 2131100454;

    public static int vk_text_contrast = 2131100455;

    public static int vk_text_primary = 2131100456;

    public static int vk_text_subhead = 2131100457;
  }

  public static final class drawable {
    private drawable() {}

    public static int antenna = 2131230853;

    public static int logo_vkid = 2131230924;

    public static int vk_button_bg = 2131231008;

    public static int vk_captcha_dialog_bg = 2131231009;

    public static int vk_captcha_dialog_bg_inset = 2131231010;

    public static int vk_captcha_progress_bar = 2131231011;
  }

  public static final class id {
    private id() {}

    public static int antenna = 2131296354;

    public static int error_description = 2131296464;

    public static int error_title = 2131296465;

    public static int progress_bar = 2131296674;

    public static int retry_btn = 2131296687;

    public static int vkid_logo = 2131296840;

    public static int webview = 2131296841;
  }

  public static final class layout {
    private layout() {}

    public static int vk_captcha_no_internet_fragment = 2131493003;

    public static int vkcaptcha_activity = 2131493004;
  }

  public static final class string {
    private string() {}

    public static int vk_loading_error = 2131886479;

    public static int vk_loading_error_description = 2131886480;

    public static int vk_retry = 2131886481;
  }

  public static final class style {
    private style() {}

    public static int VKCaptchaTheme = 2131952433;
  }
}
