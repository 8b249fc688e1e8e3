/*
 * Builds the settings screen from the read_setting_preferences XML. The framework saves each
 * switch when it is changed, so the fragment needs no code of its own.
 */
package com.nordelor.changreader.ui.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.nordelor.changreader.R;

/**
 * The read settings switches (volume-key page turn, update notification). They are stored in the
 * default shared preferences, where ReaderSettings reads them.
 */
public class ReadSettingFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets up the preference manager that the inflated
        // preferences are attached to.
        addPreferencesFromResource(R.xml.read_setting_preferences);
    }
}
