/*
 * Stand-in for com.jzxiang.pickerview.listener.OnDateSetListener, whose library no registry serves.
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
