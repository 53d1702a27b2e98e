/*
 * Fragment counterpart of BaseActivity. It inflates the layout from getLayoutId when that is
 * positive, otherwise it falls back to Fragment's default view. Once the host activity is created
 * it runs initData and then initView.
 */
package com.zenmelix.box.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 替代普通Fragment生命周期，有利于代码编写格式的统一，和少写的一些重复代码的编写提供方便
 * 和BaseActivity
 */
public abstract class BaseFragment extends Fragment implements BasePage {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
        initView();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getLayoutId() > 0) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(getLayoutId(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
