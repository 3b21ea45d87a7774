// Stand-in HTML package version (avr), read by SettingVersionInfoActivity.
var version="1.0.0";
