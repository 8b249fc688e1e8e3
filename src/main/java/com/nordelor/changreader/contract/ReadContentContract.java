package com.nordelor.changreader.contract;

import com.nordelor.changreader.bean.BookReadContent;
import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

import java.util.List;

public class ReadContentContract {

    public interface Presenter<T> extends BasePresenter<T> {
    }

    /**
     * View callbacks for the reading screen, added to the inherited message, error and completion
     * callbacks.
     */
    public interface View extends BaseView {

        void showReadingPosition(int chapter);

        void showReadStatus(int chapter, String content);

        void showChapters(List<BookReadContent.BookRead.Chapter> result);
    }
}
