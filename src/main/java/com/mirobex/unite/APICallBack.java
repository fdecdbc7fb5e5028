/*
 * Declares four callbacks delivering login, payment, user-info and SDK initialization results as
 * strings.
 */
package com.mirobex.unite;

public interface APICallBack {

    public void onLoginFinish(String callBackInfo);

    public void onPayDone(String callBackOrder);

    public void onUserInfos(String userId,String userInfo);

    public void onSdkInited(boolean isInited,String info);
}
