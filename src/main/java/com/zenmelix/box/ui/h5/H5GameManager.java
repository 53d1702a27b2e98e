/*
 * Tracks which H5 games are running and which of five fixed activity slots (game1 to game5) hosts
 * each one, so that a game is not opened in two slots and at most five run at once. openGame picks
 * a slot and launches it. registerGame records a game that a slot restores on its own. reopenGame
 * jumps back to a game's slot, and removeGame frees it. All state lives in one lazily created
 * instance that these calls share.
 */
package com.zenmelix.box.ui.h5;

import net.calnovan.LogHelper;
import corelib.common.base.util.AppPreferences;

import android.app.Activity;
import android.text.TextUtils;

import com.zenmelix.box.data.bean.H5GameBean;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class H5GameManager {

    /**
     * Created once by getInstance with a double-checked lock; every caller shares this instance's
     * two maps.
     */
    private static H5GameManager instance;

    //key 存储加入游戏的id，value 游戏所用的web的key
    private final HashMap<String, String> gameTabMap = new HashMap<>();

    /**
     * Maps each slot name to the activity class that hosts it. It is filled once in the
     * constructor and never changed, so a slot name stored in gameTabMap must be one of these keys
     * for the launch calls to find its class.
     */
    private final HashMap<String, GameActivityInfo> activityInfos = new HashMap<>();

    public static class GameActivityInfo {
        public Class<?> activityClass;

        public GameActivityInfo(String atyName, Class<?> activityClass) {
            this.activityClass = activityClass;
        }
    }

    public static H5GameManager getInstance() {
        if (instance == null) {
            synchronized (H5GameManager.class) {
                if (instance == null) {
                    instance = new H5GameManager();
                }
            }
        }
        return instance;
    }

    private H5GameManager() {
        activityInfos.put("game1", new GameActivityInfo("game1", H5Game1Activity.class));
        activityInfos.put("game2", new GameActivityInfo("game2", H5Game2Activity.class));
        activityInfos.put("game3", new GameActivityInfo("game3", H5Game3Activity.class));
        activityInfos.put("game4", new GameActivityInfo("game4", H5Game4Activity.class));
        activityInfos.put("game5", new GameActivityInfo("game5", H5Game5Activity.class));
    }

    /**
     * Returns false only when the game is already held by a different slot, which tells the caller
     * to hand off instead of opening it twice. If five games are already registered, a new id is
     * not added, yet true is still returned.
     */
    public boolean registerGame(String gameId, String atyName) {
        if (!gameTabMap.containsKey(gameId)) {
            if (gameTabMap.size() < 5) {
                gameTabMap.put(gameId, atyName);
                LogHelper.logError("DemoFastPlay", "curHashMap添加数据：gameId:" + gameId + "，atyName：" + atyName);
            }
        } else {
            String existedAtyName = gameTabMap.get(gameId);
            LogHelper.logError("DemoFastPlay", "当前web 所在atyName：" + atyName
                    + "，curHashMap 已存在数据：gameId:" + gameId
                    + "，atyName：" + existedAtyName);
            if (!TextUtils.equals(existedAtyName, atyName)) {
                LogHelper.logError("DemoFastPlay", "当前要恢复秒玩游戏已在其他web中打开，马上跳转去APP");
                return false;
            }
        }
        return true;
    }

    /**
     * Both id views copy the key set, so their order follows HashMap iteration, not the order the
     * games were opened.
     */
    public JSONArray getGameIdsJson() {
        return new JSONArray(gameTabMap.keySet());
    }

    public List<String> getGameIds() {
        return new ArrayList<>(gameTabMap.keySet());
    }

    /**
     * Does nothing when the game holds no slot.
     */
    public void reopenGame(Activity activity, H5GameBean gameBean) {
        String atyName = gameTabMap.get(gameBean.gameId);
        if (!TextUtils.isEmpty(atyName)) {
            LogHelper.logError("DemoFastPlay", "jump the already opened game  gameId:" + gameBean.gameId + " " + atyName);
            H5GameBaseActivity.startGameActivity(activity, gameBean, activityInfos.get(atyName).activityClass);
        }
    }

    public void removeGame(String gameId) {
        gameTabMap.remove(gameId);
        LogHelper.logError("DemoFastPlay", "remove game :" + gameId + ",now play game count:" + gameTabMap.size());
    }

    /**
     * Reports a code through the callback before launching. It sends 2 when the game already holds
     * a slot and is reopened there, 1 when a slot is newly assigned, and 5 when five games already
     * run and nothing is opened.
     */
    public void openGame(Activity activity, H5GameBean gameBean, ResultCallback<Integer> callback) {
        String atyName = gameTabMap.get(gameBean.gameId);
        if (!TextUtils.isEmpty(atyName)) {
            //同一个游戏打开多次，直接跳转到已打开的web中开启游戏
            LogHelper.logError("DemoFastPlay", "game is exist gameId:" + gameBean.gameId + " " + atyName);
            callback.onResult(2);
            H5GameBaseActivity.startGameActivity(activity, gameBean, activityInfos.get(atyName).activityClass);
        } else {
            //当前运行的秒玩游戏数量未满5个
            if (gameTabMap.size() < 5) {
                // Prefers the slot this game used last time, as stored by AppPreferences, but only if
                // no other running game holds it now.
                String lastAty = AppPreferences.getInstance().getString(gameBean.gameId, "");
                if (!TextUtils.isEmpty(lastAty) && !gameTabMap.containsValue(lastAty)) {
                    LogHelper.logError("DemoFastPlay", "上次打开该游戏的 web aty:" + lastAty + " 可以继续使用");
                    atyName = lastAty;
                }
                if (TextUtils.isEmpty(atyName)) {
                    // Takes the first slot that no running game holds; for example, with game1 and
                    // game2 taken, this stops at game3. If none is free, the loop leaves atyName
                    // as game5.
                    for (int j = 0; j < 5; j++) {
                        atyName = "game" + (j + 1);
                        if (!gameTabMap.containsValue(atyName)) {
                            break;
                        }
                    }
                }
                LogHelper.logError("DemoFastPlay", "用aty:" + atyName + " 打开gameId:" + gameBean.gameId);
                callback.onResult(1);
                // The mapping is stored before the activity starts, so a second openGame for the
                // same id takes the reopen branch.
                gameTabMap.put(gameBean.gameId, atyName);
                H5GameBaseActivity.startGameActivity(activity, gameBean, activityInfos.get(atyName).activityClass);
            } else {
                callback.onResult(5);
            }
        }
    }
}
