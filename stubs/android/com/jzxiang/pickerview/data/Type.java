/*
 * Stand-in for com.jzxiang.pickerview.data.Type, whose library no registry serves:
 * what the TimePickerDialog stand-in asks for.
 */
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR_MONTH_DAY,
    HOURS_MINS
}
