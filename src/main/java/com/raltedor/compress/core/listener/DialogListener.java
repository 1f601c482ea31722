package com.raltedor.compress.core.listener;

/**
 * ClassName      DialogListener
 * <p>
 * Description    第三方的loading显示接口，有需要直接继承该接口
 */
public interface DialogListener {

    //显示dialog
    void show();

    //关闭dialog
    void dismiss();
}
