package expo.modules.widgets;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int wd_accent = 2131100458;

    public static int wd_bg = 2131100459;

    public static int wd_card = 2131100460;

    public static int wd_divider = 2131100461;

    public static int wd_muted = 2131100462;

    public static int wd_on_accent = 2131100463;

    public static int wd_text = 2131100464;
  }

  public static final class drawable {
    private drawable() {}

    public static int wd_bg = 2131231013;

    public static int wd_check_off = 2131231014;

    public static int wd_check_on = 2131231015;

    public static int wd_circle = 2131231016;

    public static int wd_mic = 2131231017;

    public static int wd_pill = 2131231018;

    public static int wd_plus = 2131231019;
  }

  public static final class id {
    private id() {}

    public static int btn_add = 2131296380;

    public static int btn_mic = 2131296381;

    public static int check = 2131296394;

    public static int empty = 2131296459;

    public static int header = 2131296505;

    public static int items = 2131296537;

    public static int name = 2131296616;

    public static int pill = 2131296664;

    public static int qty = 2131296677;

    public static int row = 2131296704;

    public static int subtitle = 2131296766;

    public static int title = 2131296802;
  }

  public static final class layout {
    private layout() {}

    public static int widget_list = 2131493005;

    public static int widget_list_item = 2131493006;

    public static int widget_quick = 2131493007;
  }

  public static final class string {
    private string() {}

    public static int widget_config_last = 2131886483;

    public static int widget_config_title = 2131886484;

    public static int widget_empty = 2131886485;

    public static int widget_list_desc = 2131886486;

    public static int widget_list_empty = 2131886487;

    public static int widget_list_label = 2131886488;

    public static int widget_quick_desc = 2131886489;

    public static int widget_quick_hint = 2131886490;

    public static int widget_quick_label = 2131886491;
  }

  public static final class style {
    private style() {}

    public static int WidgetConfigTheme = 2131952825;
  }

  public static final class xml {
    private xml() {}

    public static int widget_list_info = 2132082696;

    public static int widget_quick_info = 2132082697;
  }
}
