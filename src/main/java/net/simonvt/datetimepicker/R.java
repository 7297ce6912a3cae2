package net.simonvt.datetimepicker;

public final class R {
    public static final class drawable {
        public static final int day_picker_week_view_dayline_holo = 0x7f020090;
        public static final int item_background_holo_dark = 0x7f0200e0;
        public static final int item_background_holo_light = 0x7f0200e1;
        public static final int list_divider_holo_dark = 0x7f0200e5;
        public static final int list_divider_holo_light = 0x7f0200e6;
        public static final int list_focused_holo = 0x7f0200e7;
        public static final int list_longpressed_holo = 0x7f0200e8;
        public static final int list_pressed_holo_dark = 0x7f0200e9;
        public static final int list_pressed_holo_light = 0x7f0200ea;
        public static final int list_selector_background_transition_holo_dark = 0x7f0200ec;
        public static final int list_selector_background_transition_holo_light = 0x7f0200ed;
        public static final int list_selector_disabled_holo_dark = 0x7f0200ee;
        public static final int list_selector_disabled_holo_light = 0x7f0200ef;
        public static final int np_numberpicker_selection_divider = 0x7f02010f;
    }

    public static final class layout {
        public static final int calendar_view = 0x7f03000b;
        public static final int date_picker_dialog = 0x7f03000d;
        public static final int date_picker_holo = 0x7f03000e;
        public static final int number_picker_with_selector_wheel = 0x7f0300f1;
        public static final int time_picker_dialog = 0x7f0300f3;
        public static final int time_picker_holo = 0x7f0300f4;
    }

    public static final class string {
        public static final int cancel = 0x7f0b0028;
        public static final int date_picker_decrement_day_button = 0x7f0b0032;
        public static final int date_picker_decrement_month_button = 0x7f0b0033;
        public static final int date_picker_decrement_year_button = 0x7f0b0034;
        public static final int date_picker_increment_day_button = 0x7f0b0036;
        public static final int date_picker_increment_month_button = 0x7f0b0037;
        public static final int date_picker_increment_year_button = 0x7f0b0038;
        public static final int date_time_set = 0x7f0b003a;
        public static final int time_picker_decrement_hour_button = 0x7f0b00e3;
        public static final int time_picker_decrement_minute_button = 0x7f0b00e4;
        public static final int time_picker_decrement_set_am_button = 0x7f0b00e5;
        public static final int time_picker_increment_hour_button = 0x7f0b00e7;
        public static final int time_picker_increment_minute_button = 0x7f0b00e8;
        public static final int time_picker_increment_set_pm_button = 0x7f0b00e9;
        public static final int app_name = 0x7f0b001a;
        public static final int date_picker_dialog_title = 0x7f0b0035;
        public static final int date_time_done = 0x7f0b0039;
        public static final int time_picker_dialog_title = 0x7f0b00e6;
        public static final int time_picker_separator = 0x7f0b00ea;
    }

    public static final class color {
        public static final int transparent = 0x7f0900b1;
    }

    public static final class dimen {
    }

    public static final class bool {
    }

    public static final class integer {
    }

    public static final class attr {
        public static final int cv_firstDayOfWeek = 0x7f010004;
        public static final int cv_showWeekNumber = 0x7f010005;
        public static final int cv_minDate = 0x7f010006;
        public static final int cv_maxDate = 0x7f010007;
        public static final int cv_shownWeekCount = 0x7f010008;
        public static final int cv_selectedWeekBackgroundColor = 0x7f010009;
        public static final int cv_focusedMonthDateColor = 0x7f01000a;
        public static final int cv_unfocusedMonthDateColor = 0x7f01000b;
        public static final int cv_weekNumberColor = 0x7f01000c;
        public static final int cv_weekSeparatorLineColor = 0x7f01000d;
        public static final int cv_selectedDateVerticalBar = 0x7f01000e;
        public static final int cv_weekDayTextAppearance = 0x7f01000f;
        public static final int cv_dateTextAppearance = 0x7f010010;
        public static final int cv_dividerHorizontal = 0x7f010011;
        public static final int calendarViewStyle = 0x7f010000;
        public static final int datePickerStyle = 0x7f010001;
        public static final int numberPickerStyle = 0x7f010002;
        public static final int timePickerStyle = 0x7f010003;
        public static final int dp_startYear = 0x7f010022;
        public static final int dp_endYear = 0x7f010023;
        public static final int dp_spinnersShown = 0x7f010024;
        public static final int dp_calendarViewShown = 0x7f010025;
        public static final int dp_minDate = 0x7f010026;
        public static final int dp_maxDate = 0x7f010027;
        public static final int dp_internalLayout = 0x7f010028;
        public static final int solidColor = 0x7f010050;
        public static final int selectionDivider = 0x7f010051;
        public static final int selectionDividerHeight = 0x7f010052;
        public static final int selectionDividersDistance = 0x7f010053;
        public static final int internalMinHeight = 0x7f010054;
        public static final int internalMaxHeight = 0x7f010055;
        public static final int internalMinWidth = 0x7f010056;
        public static final int internalMaxWidth = 0x7f010057;
        public static final int virtualButtonPressedDrawable = 0x7f010059;
        public static final int internalLayout = 0x7f010058;
    }

    public static final class style {
        public static final int DatetimePicker = 0x7f0c0003;
        public static final int DatetimePicker_Light = 0x7f0c0004;
        public static final int NPWidget = 0x7f0c0005;
        public static final int NPWidget_Holo_Light_NumberPicker = 0x7f0c0006;
        public static final int NPWidget_Holo_NumberPicker = 0x7f0c0007;
        public static final int NPWidget_NumberPicker = 0x7f0c0008;
        public static final int TextAppearance_Holo_CalendarViewWeekDayView = 0x7f0c0009;
        public static final int TextAppearance_Holo_Light_CalendarViewWeekDayView = 0x7f0c000a;
        public static final int TextAppearance_Small_CalendarViewWeekDayView = 0x7f0c000b;
        public static final int Theme_Dialog_Alert = 0x7f0c000c;
        public static final int Widget = 0x7f0c000d;
        public static final int Widget_CalendarView = 0x7f0c000e;
        public static final int Widget_DatePicker = 0x7f0c000f;
        public static final int Widget_Holo_CalendarView = 0x7f0c0010;
        public static final int Widget_Holo_DatePicker = 0x7f0c0011;
        public static final int Widget_Holo_Light_CalendarView = 0x7f0c0012;
        public static final int Widget_Holo_Light_DatePicker = 0x7f0c0013;
    }

    public static final class styleable {
        public static final int[] CalendarView = {
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011
        };
        public static final int CalendarView_cv_firstDayOfWeek = 0;
        public static final int CalendarView_cv_showWeekNumber = 1;
        public static final int CalendarView_cv_minDate = 2;
        public static final int CalendarView_cv_maxDate = 3;
        public static final int CalendarView_cv_shownWeekCount = 4;
        public static final int CalendarView_cv_selectedWeekBackgroundColor = 5;
        public static final int CalendarView_cv_focusedMonthDateColor = 6;
        public static final int CalendarView_cv_unfocusedMonthDateColor = 7;
        public static final int CalendarView_cv_weekNumberColor = 8;
        public static final int CalendarView_cv_weekSeparatorLineColor = 9;
        public static final int CalendarView_cv_selectedDateVerticalBar = 10;
        public static final int CalendarView_cv_weekDayTextAppearance = 11;
        public static final int CalendarView_cv_dateTextAppearance = 12;
        public static final int CalendarView_cv_dividerHorizontal = 13;
        public static final int[] DatePicker = {
            0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028
        };
        public static final int DatePicker_dp_startYear = 0;
        public static final int DatePicker_dp_endYear = 1;
        public static final int DatePicker_dp_spinnersShown = 2;
        public static final int DatePicker_dp_calendarViewShown = 3;
        public static final int DatePicker_dp_minDate = 4;
        public static final int DatePicker_dp_maxDate = 5;
        public static final int DatePicker_dp_internalLayout = 6;
        public static final int[] NumberPicker = {
            0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055, 0x7f010056, 0x7f010057, 
            0x7f010058, 0x7f010059
        };
        public static final int NumberPicker_solidColor = 0;
        public static final int NumberPicker_selectionDivider = 1;
        public static final int NumberPicker_selectionDividerHeight = 2;
        public static final int NumberPicker_selectionDividersDistance = 3;
        public static final int NumberPicker_internalMinHeight = 4;
        public static final int NumberPicker_internalMaxHeight = 5;
        public static final int NumberPicker_internalMinWidth = 6;
        public static final int NumberPicker_internalMaxWidth = 7;
        public static final int NumberPicker_virtualButtonPressedDrawable = 9;
        public static final int NumberPicker_internalLayout = 8;
        public static final int[] TextAppearanceCompatStyleable = {
            0x01010095
        };
        public static final int TextAppearanceCompatStyleable_android_textSize = 0;
    }

    public static final class id {
        public static final int amPm = 0x7f0a039a;
        public static final int calendar_view = 0x7f0a0066;
        public static final int cv_day_names = 0x7f0a005d;
        public static final int cv_divider = 0x7f0a005e;
        public static final int cv_month_name = 0x7f0a005c;
        public static final int datePicker = 0x7f0a0061;
        public static final int day = 0x7f0a0064;
        public static final int divider = 0x7f0a02ba;
        public static final int end = 0x7f0a001d;
        public static final int hour = 0x7f0a0398;
        public static final int minute = 0x7f0a0399;
        public static final int month = 0x7f0a0063;
        public static final int none = 0x7f0a0012;
        public static final int np__decrement = 0x7f0a000b;
        public static final int np__increment = 0x7f0a000c;
        public static final int np__numberpicker_input = 0x7f0a0396;
        public static final int pickers = 0x7f0a0062;
        public static final int scrollView = 0x7f0a0034;
        public static final int time = 0x7f0a0383;
        public static final int timePicker = 0x7f0a02ce;
        public static final int title = 0x7f0a01e3;
        public static final int year = 0x7f0a0065;
    }

    public static final class anim {
    }
}
