package com.lanmedex.mipos.local;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int app_background = 2131034141;
    public static int black = 2131034146;
    public static int divider = 2131034161;
    public static int drawer_background = 2131034162;
    public static int error_text = 2131034165;
    public static int refresh_accent = 2131034192;
    public static int refresh_background = 2131034193;
    public static int warning_text = 2131034208;
    public static int white = 2131034209;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2131165278;
    public static int ic_launcher_foreground = 2131165279;
  }

  public static final class id {
    private id() {}

    public static int clearDataButton = 2131230790;
    public static int closeDrawerButton = 2131230791;
    public static int configDrawer = 2131230793;
    public static int defaultHint = 2131230799;
    public static int drawerLayout = 2131230803;
    public static int errorMessage = 2131230807;
    public static int errorSettingsButton = 2131230808;
    public static int errorText = 2131230809;
    public static int errorTitle = 2131230810;
    public static int errorView = 2131230811;
    public static int infoText = 2131230825;
    public static int insecureWarning = 2131230826;
    public static int progressBar = 2131230844;
    public static int pullToRefreshCheck = 2131230847;
    public static int reloadButton = 2131230849;
    public static int resetButton = 2131230851;
    public static int retryButton = 2131230852;
    public static int saveButton = 2131230855;
    public static int serverUrlInput = 2131230871;
    public static int swipeRefresh = 2131230884;
    public static int webView = 2131230921;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 2131427356;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131492864;
    public static int ic_launcher_round = 2131492865;
  }

  public static final class string {
    private string() {}

    public static int action_cancel = 2131558427;
    public static int action_clear_data = 2131558428;
    public static int action_close_drawer = 2131558429;
    public static int action_reload = 2131558430;
    public static int action_reset_default = 2131558431;
    public static int action_retry = 2131558432;
    public static int action_save = 2131558433;
    public static int action_server_settings = 2131558434;
    public static int app_name = 2131558436;
    public static int data_cleared = 2131558444;
    public static int drawer_hint_first_run = 2131558445;
    public static int drawer_open = 2131558446;
    public static int drawer_pull_to_refresh = 2131558447;
    public static int drawer_title = 2131558448;
    public static int error_body = 2131558449;
    public static int error_no_handler = 2131558450;
    public static int error_no_server = 2131558451;
    public static int error_title = 2131558452;
    public static int error_unknown = 2131558453;
    public static int error_url_empty = 2131558454;
    public static int error_url_format = 2131558455;
    public static int error_url_host = 2131558456;
    public static int error_url_scheme = 2131558457;
    public static int exit_confirm = 2131558458;
    public static int exit_message = 2131558459;
    public static int exit_title = 2131558460;
    public static int info_line = 2131558461;
    public static int info_no_server = 2131558462;
    public static int settings_default_hint = 2131558464;
    public static int settings_help = 2131558465;
    public static int settings_hint = 2131558466;
    public static int settings_label = 2131558467;
    public static int settings_no_default_hint = 2131558468;
    public static int settings_saved = 2131558469;
    public static int settings_title = 2131558470;
    public static int warning_insecure = 2131558472;
  }

  public static final class style {
    private style() {}

    public static int Theme_MiPOSLocal = 2131624202;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2131755008;
  }
}
