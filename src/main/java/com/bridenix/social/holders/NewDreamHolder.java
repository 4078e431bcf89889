package com.bridenix.social.holders;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

/**
 * Public references to a dream-creation form's text field, option checkboxes, submit button and
 * progress bar; nothing is validated here.
 */
public class NewDreamHolder {

    public EditText dreamText;
    public CheckBox isShared;
    public CheckBox isIncognito;
    public CheckBox isBackupToDrive;
    public CheckBox isBridenixDream;
    public Button createDreamButton;
    public ProgressBar createDreamProgress;
}
