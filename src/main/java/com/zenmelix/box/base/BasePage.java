package com.zenmelix.box.base;

import android.os.Bundle;

/**
 * 分离共通部分 初始化接口
 */
public interface BasePage {
  /**
   * 尽量初始化其他杂七杂八的数据
   */
  void initData(Bundle savedInstanceState);

  /**
   * 初始化界面，控制器
   */
  void initView();

  /**
   * 获取当前界面布局ID，若此id不大于0，则不执行setContentView(id)
   * @return layoutId
   */
  int getLayoutId();
}
