/*
 * Names the four button looks an answer can take; the enum holds no behavior of its own.
 */
package com.qualadex.android.ui;

/**
 * The look of a multiple choice answer's button: a radio button or a check box (select all that
 * apply), plain or lettered (A, B, C...).
 */
public enum AnswerButtonType {
    TYPE_RADIO,
    TYPE_CHECKBOX,
    TYPE_ABCD_RADIO,
    TYPE_ABCD_CHECKBOX
}
