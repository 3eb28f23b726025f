/*
 * Picks the WeChat app key by walking an ordered list of package-name and key pairs and returning
 * the first pair whose package is installed on the device. When AppKeysData holds any entries they
 * are used exclusively; the built-in AppKeyImp values are consulted only when that list is empty.
 */
package com.welmetia.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.welmetia.uzWx.AppKeyBean;

import java.util.ArrayList;
import java.util.List;

public class WXConfige {

    /**
     * Each call replaces this with a fresh two-element array, so an array returned earlier is not
     * changed by later calls.
     */
    private static String[] existAppKey;
    private static final String TAG = "WXConfige";
    /**
     * 返回第一个已安装应用的包名和AppKey，按列表顺序查找
     */
    public static String[] getExistAppkey(Context context) {
        existAppKey = new String[2];
        // A non-empty stored list fully replaces the defaults, even if none of its packages is
        // installed, in which case null is returned.
        if(AppKeysData.getKeyBeanList().size()==0) {
            Log.d(TAG, "AppKey集合未储存H5前端传过来的AppKey，现使用默认的AppKey列表");
            for (AppKeyImp keyImp : AppKeyImp.values()) {
                if (isAvilible(context, keyImp.getKayName())) {
                    existAppKey[0] = keyImp.getKayName();
                    existAppKey[1] = keyImp.getKayValue();
                    return existAppKey;
                }
            }
        }else {
            for (AppKeyBean keyBean : AppKeysData.getKeyBeanList()){
                if(isAvilible(context,keyBean.getName())){
                    existAppKey[0] = keyBean.getName();
                    existAppKey[1] = keyBean.getAppkey();
                    return existAppKey;
                }
            }
        }
        //返回null:未安装指定应用
        return null;
    }

    /**
     * Queries the package manager's full installed list on every call and compares names
     * case-insensitively, so checking N candidate keys costs N queries.
     */
    private static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        for (int i = 0; i < pinfo.size(); i++) {
            pName.add(pinfo.get(i).packageName);
        }
        for (int i = 0; i < pName.size(); i++) {
            if (pName.get(i).equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

}
