// Stand-in HTML package version (basic), read by SettingVersionInfoActivity.
var version="1.0.0";
