/*
 * create hands back an anonymous ApplicationComponent whose three inject overloads all have empty
 * bodies. Calling inject from a screen is therefore only a step in its setup order and changes no
 * state.
 */
package com.injection.component;

import android.app.Application;

import com.nordelor.changreader.ui.activity.BookDetailActivity;
import com.nordelor.changreader.ui.activity.SettingActivity;
import com.nordelor.changreader.ui.fragment.BaseFragment;

/**
 * Builds the application's component. None of the injected classes has members to inject, so
 * each inject sets nothing.
 */
public class ApplicationComponentFactory {

    /**
     * Every call builds a new component instance, and the given application is not kept by it.
     */
    public static ApplicationComponent create(Application application) {
        return new ApplicationComponent() {
            @Override
            public void inject(BookDetailActivity activity) {
            }

            @Override
            public void inject(SettingActivity activity) {
            }

            @Override
            public void inject(BaseFragment fragment) {
            }
        };
    }
}
