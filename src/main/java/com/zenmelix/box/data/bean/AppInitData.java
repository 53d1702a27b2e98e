/*
 * Init response adding a page url and protocol dialog data.
 */
package com.zenmelix.box.data.bean;

/**
 * APP初始化数据
 */
public class AppInitData extends BaseDataBean {

    public String url;
    public ProtocolInfoBean protocol;//用户协议数据，OAID、导量等多渠道才展示

}
