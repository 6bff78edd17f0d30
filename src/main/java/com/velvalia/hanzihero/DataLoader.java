package com.velvalia.hanzihero;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a shared reload flag for play modes 0 to 2. All flags start set.
 */
public class DataLoader {

    private static class Data {
        int mode;
        boolean isNeedReload;
        public Data(int mode, boolean isNeedReload) {
            this.mode = mode;
            this.isNeedReload = isNeedReload;
        }
    }

    private static List<Data> dataList = new ArrayList<Data>();
    
    // one reload flag per play mode, all set initially
    static {
        dataList.add(new Data(0, true));
        dataList.add(new Data(1, true));
        dataList.add(new Data(2, true));
    }

    /**
     * set reload flag of play mode
     */
    public static void setReloadActivate(int needReloadMode) {
        // An unknown mode has no entry, so this does nothing.
        for (Data data : dataList) {
            if (data.mode == needReloadMode) {
                data.isNeedReload = true;
            }
        }
    }

    /**
     * clear reload flag of play mode
     */
    public static void reloadDone(int mode) {
        for (Data data : dataList) {
            if (data.mode == mode) {
                data.isNeedReload = false;
            }
        }
    }

    /**
     * check if need to reload data when goto a play mode activity
     */
    public static boolean isNeedReloadData(int gotoMode) {
        // An unknown mode reports false, meaning no reload.
        for (Data data : dataList) {
            if (data.mode == gotoMode) {
                return data.isNeedReload;
            }
        }

        return false;
    }
}
