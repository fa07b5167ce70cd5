package com.evvilix.fingerprinthome;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ripple=0x7f020001;
    }
    public static final class id {
        public static final int action_settings=0x7f09000b;
        public static final int bottom2=0x7f090004;
        public static final int btn=0x7f090005;
        public static final int btn2=0x7f090006;
        public static final int btnwl=0x7f090003;
        public static final int cb=0x7f090001;
        public static final int cb5=0x7f090002;
        public static final int check=0x7f09000a;
        public static final int icon=0x7f090008;
        public static final int lblTitle=0x7f090000;
        public static final int list=0x7f090007;
        public static final int name=0x7f090009;
        public static final int save=0x7f09000c;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int list=0x7f030001;
        public static final int list_item=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f080000;
        public static final int whitelist=0x7f080001;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int content=0x7f060004;
        public static final int listTitle=0x7f060003;
        public static final int save=0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int AppTheme2=0x7f070002;
    }
    public static final class xml {
        public static final int dev_admin=0x7f040000;
    }
}
