/*
 * Splash image configurations, each with an image url, a start and end timestamp, a stay limit in
 * seconds and a click target url.
 */
package com.zenmelix.box.data.bean;

import java.util.List;

public class WelcomeData {

    public List<WelcomeConfig> welcome_list;// (Array)所有欢迎图配置

    /**
     * 启动页配置数据
     */
    public static class WelcomeConfig {
        public int id;// (int)ID
        public String img;// (string)图片url地址
        public long begin_time;// (int)开始时间戳
        public long end_time;// (int)结束时间戳
        public int stay;// (int)上限秒数
        public String go_url;// (string)点击跳转地址
    }
}
