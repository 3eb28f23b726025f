package com.mitario.chat;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034144;
        public static int white = 2131034327;

        private color() {
        }
    }

    public static final class drawable {
        public static int arrow_left = 2131165273;
        public static int bg = 2131165274;
        public static int icon = 2131165365;
        public static int push = 2131165387;
        public static int splash = 2131165403;
        public static int white = 2131165661;
        public static int yellow = 2131165662;

        private drawable() {
        }
    }

    public static final class id {
        public static int wb_content = 2131231698;

        private id() {
        }
    }

    public static final class layout {
        public static int readagree_activity_web = 2131361887;

        private layout() {
        }
    }

    public static final class string {
        public static int another_agreement = 2131623975;
        public static int app_name = 2131623976;
        public static int privacy_policy = 2131624279;
        public static int readagree_dialog_agree = 2131624280;
        public static int readagree_dialog_and = 2131624281;
        public static int readagree_dialog_comma = 2131624282;
        public static int readagree_dialog_content = 2131624283;
        public static int readagree_dialog_disagree = 2131624284;
        public static int readagree_dialog_title = 2131624285;
        public static int user_agreement = 2131624513;

        private string() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131820544;
        public static int data_extraction_rules = 2131820545;
        public static int dcloud_file_provider = 2131820546;

        private xml() {
        }
    }
}
