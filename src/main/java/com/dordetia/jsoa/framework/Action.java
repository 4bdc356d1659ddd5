package com.dordetia.jsoa.framework;

/**
 * 调用链上的一个动作，由ActionChain依次执行
 */
public interface Action {
    void run(Object object);
}
