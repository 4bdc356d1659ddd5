/*
 * Keeps an ordered list of named Action callbacks and runs them front to back with one shared
 * argument. Each name appears at most once, because every add first drops any entry with that
 * name.
 */
package com.dordetia.jsoa.framework;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 *  有序的接口调用链,添加的时候依次添加，删除的时候一并删除用
 */
public class ActionChain {
    LinkedList<item> chainList;
    
    /**
     * One entry pairs a name, the key for replacing and removing, with its callback.
     */
    class item{
        String name;
        Action action;
    }
    
    public ActionChain(){
        chainList=new LinkedList<item>();
    }
    
    /**
     * 是否存在该函数调用对象
     * @param name
     * @return
     */
    private int contains(String name){
        int sizeCount=chainList.size();
        for(int index=0;index<sizeCount;index++){
            // name must not be null, since equals is called on it and would throw
            // NullPointerException.
            if(name.equals(chainList.get(index).name)){
                return index;
            }
        }
        return -1;
    }
    
    /**
     * 先从调用链移除，然后创建一个新的函数调用对象
     * @param action
     * @param name
     * @return
     */
    private item checkRemove(Action action, String name){
        // Re-adding a name replaces and moves it: with [x:a, y:b], addFirst(c, "x") drops x:a and
        // yields [x:c, y:b].
        int id=contains(name);
        if(id!=-1){
            item action_=chainList.get(id);
            chainList.remove(action_);
        }
        
        item item_=new item();
        item_.name=name;
        item_.action=action;
        return item_;
    }
    /**
     * 从链表的头部添加函数调用
     * @param action
     * @param name
     */
    public void addFirst(Action action,String name){
        chainList.addFirst(checkRemove(action, name));
    }
    
    /**
     * 从链表的尾部添加函数调用
     * @param action
     * @param name
     */
    public void addLast(Action action,String name){
        chainList.addLast(checkRemove(action, name));
    }
    /**
     * 从该链表中移除函数调用
     * @param action
     * @param name
     */
    public void remove(Action action,String name){
        item item_;
        int sizeCount=chainList.size();
        // Matching is by name; an absent name leaves the list unchanged.
        for(int index=0;index<sizeCount;index++){
            item_=chainList.get(index);
            if(name.equals(item_.name)){
                chainList.remove(item_);
                return;
            }
        }
    }

    /**
     * 依次执行所有的函数调用
     * @param object
     */
    public void exe(Object object){
        ListIterator<item> listIt=chainList.listIterator(0);
        while(listIt.hasNext()){
            item action=listIt.next();
            // Every action gets the same object. Adding or removing on this chain from inside run
            // can end the loop with ConcurrentModificationException.
            action.action.run(object);
        }
    }

}
