/*
 * Acts as a central event hub that holds one ActionChain per kind of event, each reached through
 * its own add, remove and fire methods. Listeners register an Action under a name, at the front or
 * back of that chain depending on the method. Registering a name again replaces and moves the old
 * entry, and remove drops it by name. A fire method passes its argument unchanged to every
 * registered action of that chain in order, on the calling thread. Shared use goes through
 * getInstance, and clean discards that shared instance along with all its registrations.
 */
package com.dordetia.jsoa.framework;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 接口封装类
 */
public class ActionManager {
    /**
     * Lazily created by getInstance and reset to null by clean.
     */
    private static ActionManager instance;
    
    //组扩展状态改变接口链
    private ActionChain groupExtenStateChain=null;
    //加入动态组命令接口链
    private ActionChain dynamicGroupCmdChain=null;
    //加入组成功接口链
    private ActionChain joinGroupOkChain=null;
    //解析异聊消息函数接口链
    private ActionChain msgReceiverChain=null;
    //解析单聊消息函数接口链
    private ActionChain eventReceiverChain=null;
    //解析事件消息函数接口链
    private ActionChain instructReceiverChain=null;
    //更新异聊消息状态
    private ActionChain  updateMsgStatusChain=null;
    //短信下载图片成功接口调用链
    private ActionChain smsDownloadImageSuccessChain	= null;
    //文件传输状态改变状态接口链
    private ActionChain fileTransStepUpdateChain=null;
    //组状态改变接口链
    private ActionChain groupStateChangeChain=null;
    // 恢复核心服务侦听接口链
    private ActionChain resumeListeningChain=null;
    // 组状态返回接口链
    private ActionChain groupStatueInfoChain=null;
    //设置当前目标组返回接口链
    private ActionChain groupDestinationSetChain=null;
    // 移除当前目标组返回接口链
    private ActionChain groupDestinationRemoveChain=null;
    //设置默认组返回接口链
    private ActionChain outPreferGroupSetChain=null;
    //状态改变接口链
    private ActionChain stateChangeChain=null;
    //断网接口链
    private ActionChain netWorkDisconnectChain=null;
    //活跃网络变更接口链
    private ActionChain changeNetWorkChain=null;
    //某组注册上的回调接口链
    private ActionChain groupOnRegisteredChain=null;
    // 设置语音通话控制方法链
    private ActionChain callStateChain=null;
    // 设置语音会议权限链
    private ActionChain videoMeetAudioChain = null;
    //  来电提醒接口链
    private ActionChain incomingCallChain=null;
    //  来视频电提醒接口链
    private ActionChain incomingVideoCallChain=null;
    //  来电被取消提醒事件链
    private ActionChain incomingCallCanceledChain=null;
    //  来电结束提醒事件链
    private ActionChain incomingCallEndChain=null;
    // 来电被接听提醒事件链
    private ActionChain incomingCallTookChain=null;
    // 去电被接听提醒事件链
    private ActionChain outgoingCallTookChain=null;
    // 去电结束提醒事件链
    private ActionChain outgoingCallEndChain=null;
    // 去电被取消提醒事件链
    private ActionChain outgoingCallCanceledChain=null;
 
    // 来视频电被取消提醒事件链
    private ActionChain incomingVideoCallCanceledChain=null;
    //来视频电结束提醒事件链
    private ActionChain incomingVideoCallEndChain=null;
    // 来视频电被接听提醒事件链
    private ActionChain incomingVideoCallTookChain=null;
    // 去视频电被接听提醒事件链
    private ActionChain outgoingVideoCallTookChain=null;
    // 去视频电结束提醒事件链
    private ActionChain outgoingVideoCallEndChain=null;
    // 去视频电被取消提醒事件链
    private ActionChain outgoingVideoCallCanceledChain=null;
    // 组内广播通话通知接口链
    private ActionChain inGroupCallChain = null;
    //刷新事件接口链
    private ActionChain refreshChain = null;
    //非接听状态普通消息，点对点消息接收链
    private ActionChain notNotifyMsgChain=null;
    
    //解析到组织数据后调用
    private ActionChain orgParseOkChain=new ActionChain(); 

    /**
     * Synchronized so that concurrent first calls cannot build two managers; later calls just
     * return the cached one.
     */
    public static synchronized ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }
    public static void clean(){
        // Nothing is unregistered here. The next getInstance builds a fresh manager with every
        // chain empty, while code still holding the old reference keeps firing the old, populated
        // chains.
        instance = null;
    } 

    
    /**
     * Each chain field declared as null gets its own empty ActionChain here, so the add, remove
     * and fire methods use them without null checks. orgParseOkChain is built at its declaration
     * instead, which runs before this body.
     */
    public ActionManager(){
        // The constructor is public, so a manager made with new has chains separate from the
        // getInstance one, and actions registered there are never reached by firing on the shared
        // instance.
        groupExtenStateChain=new ActionChain();
        dynamicGroupCmdChain=new ActionChain();
        joinGroupOkChain=new ActionChain();
        msgReceiverChain=new ActionChain();
        eventReceiverChain=new ActionChain();
        instructReceiverChain=new ActionChain();
        updateMsgStatusChain=new ActionChain();
        smsDownloadImageSuccessChain = new ActionChain();
        fileTransStepUpdateChain=new ActionChain();
        groupStateChangeChain=new ActionChain();
        resumeListeningChain=new ActionChain();
        groupStatueInfoChain=new ActionChain();
        groupDestinationSetChain=new ActionChain();
        groupDestinationRemoveChain=new ActionChain();
        outPreferGroupSetChain=new ActionChain();
        stateChangeChain=new ActionChain();
        netWorkDisconnectChain=new ActionChain();
        changeNetWorkChain=new ActionChain();
        groupOnRegisteredChain=new ActionChain();
        callStateChain=new ActionChain();
        videoMeetAudioChain = new ActionChain();
        incomingCallChain=new ActionChain();
        incomingVideoCallChain=new ActionChain();
        incomingCallCanceledChain=new ActionChain();
        incomingVideoCallCanceledChain=new ActionChain();
        incomingVideoCallEndChain=new ActionChain();
        incomingCallEndChain=new ActionChain();
        incomingVideoCallTookChain=new ActionChain();
        outgoingVideoCallTookChain=new ActionChain();
        outgoingVideoCallEndChain=new ActionChain();
        outgoingVideoCallCanceledChain=new ActionChain();
        incomingCallTookChain=new ActionChain();
        outgoingCallTookChain=new ActionChain();
        outgoingCallCanceledChain=new ActionChain();
        outgoingCallEndChain=new ActionChain();
        inGroupCallChain=new ActionChain();
        refreshChain = new ActionChain();
        // The order of creation does not matter, since no chain refers to another.
        notNotifyMsgChain=new ActionChain();
    }
    
    // 组织数据解析完成后回调
    public void addOrgParseOkAction(Action action, String name){
        // addFirst puts the newest registration at the front, so it runs before every earlier one.
        // Registering an existing name again moves it to the front with the new action.
        orgParseOkChain.addFirst(action,name);
    }
    public void removeOrgParseOkAction(Action action, String name){
        // Looks up by name; an unknown name leaves the chain unchanged.
        orgParseOkChain.remove(action,name);
    }
    public void fireOrgParseOkChain(int index){
        // The int is boxed to an Integer, which is what each action receives. This is the only
        // fire method taking a primitive.
        orgParseOkChain.exe(index);
    }
    
    // 组扩展状态接口
    public void addGroupExtenStateAction(Action action, String name){
        // Front insertion, as with orgParseOkChain, so the latest listener runs first.
        groupExtenStateChain.addFirst(action,name);
    }
    public void removeGroupExtenStateAction(Action action, String name){
        groupExtenStateChain.remove(action,name);
    }
    /**
     * The parameter is typed Object, and whatever is passed goes unchanged to each action's run.
     */
    public void fireGroupExtenStateChain(Object index){
        DordetiaLog.v("ActionManager", "fireGroupExtenStateChain");
        // fireGroupExtenStateChain, firedynamicGroupCmdChain and fireJoinGroupOkChain are the only
        // fire methods here that call DordetiaLog.v before running their chain.
        groupExtenStateChain.exe(index);
    }
    
    // 动态组状态接口
    public void addDynamicGroupCmdAction(Action action, String name){
        // Only front insertion is offered for this chain, so with distinct names the run order is
        // the reverse of registration order. Example: registering A then B runs B, then A.
        dynamicGroupCmdChain.addFirst(action,name);
    }
    public void removeDynamicGroupCmdAction(Action action, String name){
        dynamicGroupCmdChain.remove(action,name);
    }
    public void firedynamicGroupCmdChain(Object index){
        DordetiaLog.v("ActionManager", "firedynamicGroupCmdChain");
        dynamicGroupCmdChain.exe(index);
    }
    
    // 加入组成功接口
    public void addJoinGroupOkAction(Action action, String name){
        // Join-group listeners are also stored front-first, so a listener added later under a new
        // name runs ahead of older ones.
        joinGroupOkChain.addFirst(action,name);
    }
    public void removeJoinGroupOkAction(Action action, String name){
        joinGroupOkChain.remove(action,name);
    }
    public void fireJoinGroupOkChain(Object index){
        DordetiaLog.v("ActionManager", "fireJoinGroupOkChain");
        // The argument is handed on without checks, so a null reaches each action as null.
        joinGroupOkChain.exe(index);
    }
   
    //消息接收函数接口链
    public void addMsgReceiverActionFirst(Action action, String name){
        // Message receivers can go at either end: First puts one ahead of all current receivers,
        // Last behind them. Example: Last(A,"a"), Last(B,"b"), First(C,"c") runs C, A, B.
        msgReceiverChain.addFirst(action,name);
    }
    public void addMsgReceiverActionLast(Action action, String name){
        // If the name is already present, its old entry is removed before appending, so Last also
        // moves a receiver to the end.
        msgReceiverChain.addLast(action,name);
    }
    public void removeMsgReceiverAction(Action action, String name){
        // Drops the entry registered under this name, whether it was added with First or Last.
        msgReceiverChain.remove(action,name);
    }
    public void fireMsgReceiverChain(Object index){
        // Runs every message receiver synchronously in current list order before returning. An
        // exception thrown by one receiver stops the rest of this fire.
        msgReceiverChain.exe(index);
    }
    
    //解析单聊消息函数接口链
    public void addEventReceiverActionFirst(Action action, String name){
        // Same two-ended scheme as the message receivers but on its own chain, so names used here
        // do not clash with names on msgReceiverChain.
        eventReceiverChain.addFirst(action,name);
    }
    public void addEventReceiverActionLast(Action action, String name){
        eventReceiverChain.addLast(action,name);
    }
    public void removeEventReceiverAction(Action action, String name){
        eventReceiverChain.remove(action,name);
    }
    public void fireEventReceiverChain(Object index){
        eventReceiverChain.exe(index);
    }
    
    //解析事件消息函数接口链
    public void addInstructReceiverActionFirst(Action action, String name){
        // Again both ends are offered. A name used with both First and Last ends up only at the
        // end set by the later call.
        instructReceiverChain.addFirst(action,name);
    }
    public void addInstructReceiverActionLast(Action action, String name){
        instructReceiverChain.addLast(action,name);
    }
    public void removeInstructReceiverAction(Action action, String name){
        instructReceiverChain.remove(action,name);
    }
    public void fireInstructReceiverChain(Object index){
        instructReceiverChain.exe(index);
    }
    
    //更新异聊消息状态
    public void  addUpdateMsgStatusActionFirst(Action action, String name){
        // Both insertion ends exist for status updates too, and front entries run ahead of those
        // registered with Last.
        updateMsgStatusChain.addFirst(action,name);
    }
    public void  addUpdateMsgStatusActionLast(Action action, String name){
        updateMsgStatusChain.addLast(action,name);
    }
    public void removeUpdateMsgStatusAction(Action action, String name){
        updateMsgStatusChain.remove(action,name);
    }
    public void fireUpdateMsgStatusChain(Object index){
        updateMsgStatusChain.exe(index);
    }
    //短信下载图片成功接口调用
    public void addSmsDownloadImageSuccessAction(Action action, String name){
    	// Image-download listeners can only be appended, so they run in registration order, oldest
    	// first.
    	smsDownloadImageSuccessChain.addLast(action, name);
    }
    public void removeSmsDownloadImageSuccessAction(Action action, String name){
    	smsDownloadImageSuccessChain.remove(action, name);
    }
    public void fireSmsDownloadImageSuccessChain(Object index){
        smsDownloadImageSuccessChain.exe(index);
    }
    
    //文件传输状态改变状态接口链
    public void addFileTransStepUpdateChainFirst(Action action, String name){
        // addFileTransStepUpdateChainFirst and addFileTransStepUpdateChainLast each register one
        // action, at the front and back of fileTransStepUpdateChain respectively.
        fileTransStepUpdateChain.addFirst(action,name);
    }
    public void addFileTransStepUpdateChainLast(Action action, String name){
        fileTransStepUpdateChain.addLast(action,name);
    }
    public void removeFileTransStepUpdateChain(Action action, String name){
        fileTransStepUpdateChain.remove(action,name);
    }
    public void fireFileTransStepUpdateChain(Object index){
        // Each action runs with the same argument object, so a change one action makes to a
        // mutable argument is seen by the actions after it.
        fileTransStepUpdateChain.exe(index);
    }
    
    // 组状态改变接口
    public void addGroupStateChangeActionLast(Action action, String name){
        // Group state listeners added with Last run after those added with First, whatever order
        // they were registered in.
        groupStateChangeChain.addLast(action,name);
    }
    public void addGroupStateChangeActionFirst(Action action, String name){
        groupStateChangeChain.addFirst(action,name);
    }
    public void removeGroupStateChangeAction(Action action,String name){
        // Removing a name that is not present is harmless; the search finds nothing and returns.
        groupStateChangeChain.remove(action,name);
    }
    public void fireGroupStateChangeChain(Object index){
        groupStateChangeChain.exe(index);
    }
    
    // 恢复侦听
    public void addResumeListeningActionFirst(Action action, String name){
        // addResumeListeningActionFirst puts a listener at the front; the plain
        // addResumeListeningAction, below, appends to the end.
        resumeListeningChain.addFirst(action,name);
    }
    public void addResumeListeningAction(Action action, String name){
        resumeListeningChain.addLast(action,name);
    }
    public void removeResumeListeningAction(Action action, String name){
        resumeListeningChain.remove(action,name);
    }
    public void fireResumeListeningChain(Object index){
        resumeListeningChain.exe(index);
    }
    
    // 组状态返回
    public void addGroupStatueInfoAction(Action action, String name){
        // Append-only, so status-info listeners run oldest first.
        groupStatueInfoChain.addLast(action,name);
    }
    public void removeGroupStatueInfoAction(Action action, String name){
        groupStatueInfoChain.remove(action,name);
    }
    public void fireGroupStatueInfoChain(Object index){
        groupStatueInfoChain.exe(index);
    }
    
    // 设置当前目标组
    public void addGroupDestinationSetAction(Action action, String name){
        // Setting and removing the destination group use separate chains, so a listener that wants
        // both must register on each.
        groupDestinationSetChain.addLast(action,name);
    }
    public void removeGroupDestinationSetAction(Action action, String name){
        groupDestinationSetChain.remove(action,name);
    }
    public void fireGroupDestinationSetChain(Object index){
        groupDestinationSetChain.exe(index);
    }
    
    // 移除当前目标组
    public void addGroupDestinationRemoveAction(Action action, String name){
        groupDestinationRemoveChain.addLast(action,name);
    }
    public void removeGroupDestinationRemoveAction(Action action, String name){
        groupDestinationRemoveChain.remove(action,name);
    }
    public void fireGroupDestinationRemoveChain(Object index){
        groupDestinationRemoveChain.exe(index);
    }
    
    // 设置默认组
    public void addOutPreferGroupSetActionFirst(Action action, String name){
        // The plain addOutPreferGroupSetAction appends while the First variant prepends, matching
        // the resume-listening pair.
        outPreferGroupSetChain.addFirst(action,name);
    }
    public void addOutPreferGroupSetAction(Action action, String name){
        outPreferGroupSetChain.addLast(action,name);
    }
    public void removeOutPreferGroupSetAction(Action action, String name){
        outPreferGroupSetChain.remove(action,name);
    }
    public void fireOutPreferGroupSetChain(Object index){
        outPreferGroupSetChain.exe(index);
    }
    
	// 状态改变接口
    public void addStateChangeAction(Action action, String name){
        // State-change listeners are appended and run oldest first, and a repeated name moves to
        // the end.
        stateChangeChain.addLast(action,name);
    }
    public void removeStateChangeAction(Action action, String name){
        stateChangeChain.remove(action,name);
    }
    public void fireStateChangeChain(Object index){
        stateChangeChain.exe(index);
    }
    
    // 断网接口
    public void addNetWorkDisconnectAction(Action action, String name){
        // Network loss and active-network change are separate chains, both with append-only
        // registration.
        netWorkDisconnectChain.addLast(action,name);
    }
    public void removeNetWorkDisconnectAction(Action action, String name){
        netWorkDisconnectChain.remove(action,name);
    }
    public void fireNetWorkDisconnectChain(Object index){
        netWorkDisconnectChain.exe(index);
    }
    
    // 活跃网络变更接口
    public void addChangeNetWorkAction(Action action, String name){
        changeNetWorkChain.addLast(action,name);
    }
    public void removeChangeNetWorkAction(Action action, String name){
        changeNetWorkChain.remove(action,name);
    }
    public void fireChangeNetWorkChain(Object index){
        changeNetWorkChain.exe(index);
    }
    
    // 某组注册上的回调
    public void addGroupOnRegisterdAction(Action action, String name){
        groupOnRegisteredChain.addLast(action,name);
    }
    public void removeGroupOnRegisterdAction(Action action, String name){
        groupOnRegisteredChain.remove(action,name);
    }
    public void fireGroupOnRegisterdChain(Object index){
        groupOnRegisteredChain.exe(index);
    }
    
    // 设置呼叫通话接口链
    public void addCallStateActionFirst(Action action, String name){
        // Call state listeners can be placed at either end, and a front listener sees each
        // argument before all appended ones.
        callStateChain.addFirst(action,name);
    }
    public void addCallStateActionLast(Action action, String name){
        callStateChain.addLast(action,name);
    }
    public void removeCallStateAction(Action action, String name){
        callStateChain.remove(action,name);
    }
    public void fireCallStateChain(Object index){
        // An action that throws stops this fire, so later call-state listeners do not run for that
        // event.
        callStateChain.exe(index);
    }
    
    
    // 设置语音会议权限链
    public void addVideoMeetAudioAction(Action action, String name){
        videoMeetAudioChain.addLast(action,name);
    }
    public void removeVideoMeetAudioAction(Action action, String name){
        videoMeetAudioChain.remove(action,name);
    }
    public void fireVideoMeetAudioChain(Object index){
        videoMeetAudioChain.exe(index);
    }
    
    // 来电提醒接口链
    public void addIncomingCallAction(Action action, String name){
        // From here on, every chain's registration is append-only except the refresh and
        // not-notify chains.
        incomingCallChain.addLast(action,name);
    }
    public void removeIncomingCallAction(Action action, String name){
        incomingCallChain.remove(action,name);
    }
    public void fireIncomingCallChain(Object index){
        // Synchronous: it returns only after every incoming-call action has finished.
        incomingCallChain.exe(index);
    }
    

    
    // 来视频电提醒接口链
   
    public void addIncomingVideoCallAction(Action action, String name){
        // Voice and video incoming alerts are separate chains, so firing one never runs the
        // other's actions.
        incomingVideoCallChain.addLast(action,name);
    }
    public void removeIncomingVideoCallAction(Action action, String name){
        incomingVideoCallChain.remove(action,name);
    }
    public void fireIncomingVideoCallChain(Object index){
        incomingVideoCallChain.exe(index);
    }
    
    //  来电被取消提醒事件链
    public void addIncomingCallCanceledAction(Action action, String name){
        // Each call outcome (taken, ended, canceled) has its own chain per direction and media
        // type, so a listener for several outcomes registers once on each, under the same or
        // different names.
        incomingCallCanceledChain.addLast(action,name);
    }
    
    public void removeIncomingCallCanceledAction(Action action, String name){
        incomingCallCanceledChain.remove(action,name);
    }
    public void fireIncomingCallCanceledChain(Object index){
        incomingCallCanceledChain.exe(index);
    }    
    
    // 来电结束提醒事件链
    public void addIncomingCallEndAction(Action action, String name){
        incomingCallEndChain.addLast(action,name);
    }
    public void removeIncomingCallEndAction(Action action, String name){
        incomingCallEndChain.remove(action,name);
    }
    public void fireIncomingCallEndChain(Object index){
        incomingCallEndChain.exe(index);
    }    
    
    // 来电被接听提醒事件链
    public void addIncomingCallTookAction(Action action, String name){
        incomingCallTookChain.addLast(action,name);
    }
    public void removeIncomingCallTookAction(Action action, String name){
        incomingCallTookChain.remove(action,name);
    }
    public void fireIncomingCallTookChain(Object index){
        incomingCallTookChain.exe(index);
    }
    
    // 去电被接听提醒事件链
    public void addOutgoingCallTookAction(Action action, String name){
        outgoingCallTookChain.addLast(action,name);
    }
    public void removeOutgoingCallTookAction(Action action, String name){
        outgoingCallTookChain.remove(action,name);
    }
    public void fireOutgoingCallTookChain(Object index){
        outgoingCallTookChain.exe(index);
    }
    
    // 去电结束提醒事件链
    public void addOutgoingCallEndAction(Action action, String name){
        outgoingCallEndChain.addLast(action,name);
    }
    public void removeOutgoingCallEndAction(Action action, String name){
        outgoingCallEndChain.remove(action,name);
    }
    public void fireOutgoingCallEndChain(Object index){
        outgoingCallEndChain.exe(index);
    }
    
    // 去电被取消提醒事件链
    public void addOutgoingCallCanceledAction(Action action, String name){
        outgoingCallCanceledChain.addLast(action,name);
    }
    public void removeOutgoingCallCanceledAction(Action action, String name){
        outgoingCallCanceledChain.remove(action,name);
    }
    public void fireOutgoingCallCanceledChain(Object index){
        outgoingCallCanceledChain.exe(index);
    }
    // 来视频电被取消提醒事件链
    public void addIncomingVideoCallCanceledAction(Action action, String name){
        // The video call outcome chains mirror the voice ones but are fully separate, so a name
        // registered on a voice chain is unknown here.
        incomingVideoCallCanceledChain.addLast(action,name);
    }
    public void removeIncomingVideoCallCanceledAction(Action action, String name){
        incomingVideoCallCanceledChain.remove(action,name);
    }
    public void fireIncomingVideoCallCanceledChain(Object index){
        incomingVideoCallCanceledChain.exe(index);
    }
    // 来视频电结束提醒事件链
    public void addIncomingVideoCallEndAction(Action action, String name){
        incomingVideoCallEndChain.addLast(action,name);
    }
    public void removeIncomingVideoCallEndAction(Action action, String name){
        incomingVideoCallEndChain.remove(action,name);
    }
    public void fireIncomingVideoCallEndChain(Object index){
        incomingVideoCallEndChain.exe(index);
    }
    // 来视频电被接听提醒事件链
    public void addIncomingVideoCallTookAction(Action action, String name){
        incomingVideoCallTookChain.addLast(action,name);
    }
    public void removeIncomingVideoCallTookAction(Action action, String name){
        incomingVideoCallTookChain.remove(action,name);
    }
    public void fireIncomingVideoCallTookChain(Object index){
        incomingVideoCallTookChain.exe(index);
    }
    
    // 去视频电被接听提醒事件链
    public void addOutgoingVideoCallTookAction(Action action, String name){
        outgoingVideoCallTookChain.addLast(action,name);
    }
    public void removeOutgoingVideoCallTookAction(Action action, String name){
        outgoingVideoCallTookChain.remove(action,name);
    }
    public void fireOutgoingVideoCallTookChain(Object index){
        outgoingVideoCallTookChain.exe(index);
    }
    
    // 去视频电结束提醒事件链
    public void addOutgoingVideoCallEndAction(Action action, String name){
        outgoingVideoCallEndChain.addLast(action,name);
    }
    public void removeOutgoingVideoCallEndAction(Action action, String name){
        outgoingVideoCallEndChain.remove(action,name);
    }
    public void fireOutgoingVideoCallEndChain(Object index){
        outgoingVideoCallEndChain.exe(index);
    }

    // 去视频电被取消提醒事件链
    public void addOutgoingVideoCallCanceledAction(Action action, String name){
        outgoingVideoCallCanceledChain.addLast(action,name);
    }
    public void removeOutgoingVideoCallCanceledAction(Action action, String name){
        outgoingVideoCallCanceledChain.remove(action,name);
    }
    public void fireOutgoingVideoCallCanceledChain(Object index){
        outgoingVideoCallCanceledChain.exe(index);
    }
    
    // 组内广播通话通知接口链
    public void addInGroupCallAction(Action action, String name){
        inGroupCallChain.addLast(action,name);
    }
    public void removeInGroupCallAction(Action action, String name){
        inGroupCallChain.remove(action,name);
    }
    public void fireInGroupCallChain(Object index){
        // Group broadcast call listeners are append-only and run oldest first with the given
        // argument.
        inGroupCallChain.exe(index);
    }
    
    // 刷新事件接口链
    public void addEventReActionFirst(Action action, String name){
        // addEventReActionFirst and addEventRefreshActionLast both feed refreshChain, at the front
        // and at the back.
        refreshChain.addFirst(action,name);
    }
    public void addEventRefreshActionLast(Action action, String name){
        refreshChain.addLast(action,name);
    }
    public void removeEventRefreshAction(Action action, String name){
        refreshChain.remove(action,name);
    }
    public void fireEventRefreshChain(Object index){
        // Synchronous: it returns only after every refresh action has run.
        refreshChain.exe(index);
    }
    
    //非接听状态普通消息，点对点消息接收链
    public void addNotNotifyMsgFirst(Action action, String name){
        // Only front insertion exists for this chain, so the most recently added name runs first.
        notNotifyMsgChain.addFirst(action,name);
    }
    public void removeNotNotifyMsgAction(Action action, String name){
        notNotifyMsgChain.remove(action,name);
    }
    public void fireNotNotifyMsgChain(Object index){
        notNotifyMsgChain.exe(index);
    }
}
