/*
 * Declares one inject overload per screen type, so the overload is chosen by the static type
 * passed: a book detail activity, a settings activity, or any BaseFragment subclass.
 */
package com.injection.component;

import com.nordelor.changreader.ui.activity.BookDetailActivity;
import com.nordelor.changreader.ui.activity.SettingActivity;
import com.nordelor.changreader.ui.fragment.BaseFragment;

/**
 * The application's injection component. The screens call inject on it before their data and
 * views are set up.
 */
public interface ApplicationComponent {

    void inject(BookDetailActivity activity);

    void inject(SettingActivity activity);

    void inject(BaseFragment fragment);
}
