/*
 * Tracks peers on the local network over UDP port 5070 without a server. The constructor
 * broadcasts "login,<localIP>" and starts a thread that reads datagrams on the same socket. A
 * "login" gets a unicast "hello,<localIP>" reply and, like "hello", records the sender under its
 * source IP; "logout" removes it. Peers are kept in a list and in a map keyed by the text after
 * the comma, both changed under the instance lock, and the listener is called after each add or
 * remove. release() stops the loop, broadcasts logout and closes the socket; refresh() empties
 * both collections and broadcasts login again.
 */
package com.dordetia.jsoa.activity.orgstructure;

import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OffLineUserHelper {

    public interface OnUserChangedListener {
        void onUserChanged();
    }

    /**
     * Created eagerly when the class is initialised, so the first use of the class binds the
     * socket, sends the login broadcast and starts the receive thread.
     */
    private static OffLineUserHelper instance = new OffLineUserHelper();

    private List<OrgElement> users;
    private int id;
    private String localIP;
    private DatagramSocket socket;
    private DatagramPacket recvPacket;
    private Map<String, OrgElement> mapUsers = new HashMap<String, OrgElement>();

    private String TAG = "OffLineUserHelper";

    private OffLineUserHelper() {
        // Chosen by SipUtil.determineLocalIp from the configured offline server address; it is
        // appended to every outgoing command and used by sendResponse to avoid replying to this
        // host's own login.
        localIP = SipUtil.determineLocalIp(CmaSipPhoneHelper.getInstance().getSharedPreferences()
                .getString("offlineServerIp", "1.1.1.1"), 12345);
        users = new ArrayList<OrgElement>();
        try {
            // The same fixed port is the destination of every broadcast, so each peer both sends
            // to and listens on 5070. If binding fails, socket stays null, no thread is started
            // and sendBroadCast returns early.
            socket = new DatagramSocket(5070);
            socket.setBroadcast(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (socket != null) {
            sendBroadCast("login");
            startListenBroadcast();
        }
    }

    public static OffLineUserHelper getInstance() {
        return instance;
    }

    public String getLocalIP() {
        return localIP;
    }

    /**
     * Loop flag for the receive thread; volatile so that the write in release() is seen there. A
     * thread blocked in receive only rechecks it once close() makes receive throw.
     */
    volatile boolean runing = true;

    private void startListenBroadcast() {
        try {
            byte[] data = new byte[500];
            // One 500-byte buffer and packet are shared by every receive, so a longer datagram is
            // truncated.
            recvPacket = new DatagramPacket(data, data.length);
            new Thread() {
                public void run() {
                    while (runing) {
                        try {
                            socket.receive(recvPacket);
                            byte[] recvData = recvPacket.getData();
                            // getData returns the whole buffer, so only the first getLength bytes
                            // belong to this datagram.
                            byte[] cmdData = Arrays.copyOf(recvData, recvPacket.getLength());
                            String cmd = new String(cmdData, "utf-8");
                            String ip = recvPacket.getAddress().getHostAddress();
                            DordetiaLog.d(TAG, "recive packet:" + cmd + ":from " + ip);
                            if (cmd.startsWith("login")) {
                                sendResponse(recvPacket);
                                addUser(ip, cmd);
                            } else if (cmd.startsWith("hello")) {
                                addUser(ip, cmd);
                            } else if (cmd.startsWith("logout")) {
                                deleteUser(ip);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replies to the sender's own address and port with "hello,<localIP>", so a peer that just
     * logged in learns about this host without another broadcast.
     */
    private void sendResponse(DatagramPacket packet) {
        try {
            String ip = packet.getAddress().getHostAddress();
            // Do not answer our own broadcast
            if (ip.equals(localIP))
                return;
            DordetiaLog.d(TAG, "send response");
            String cmd = "hello," + localIP;
            DatagramPacket responPacket = new DatagramPacket(cmd.getBytes(), cmd.getBytes().length);
            responPacket.setAddress(packet.getAddress());
            responPacket.setPort(packet.getPort());
            socket.send(responPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendBroadCast(String cmd) {
        if (socket == null)
            return;
        try {
            DordetiaLog.d(TAG, "send broadcast:" + cmd);
            cmd = cmd + "," + localIP;
            DatagramPacket packet = new DatagramPacket(cmd.getBytes(), cmd.getBytes().length);
            packet.setAddress(InetAddress.getByName(CmaSipPhoneHelper.getInstance().getSharedPreferences()
                    .getString("offlineBroadcastIp", "255.255.255.255")));
            packet.setPort(5070);
            socket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first entry whose outlineTitle equals the given IP, removes that same
     * object from the map through values().remove, and notifies the listener only when a match was
     * found.
     */
    private synchronized void deleteUser(String outlineTitle) {
        for (int i = 0; i < users.size(); i++) {
            OrgElement oe = users.get(i);
            if (oe.getOutlineTitle().equals(outlineTitle)) {
                users.remove(i);
                mapUsers.values().remove(oe);
                if (listener != null)
                    listener.onUserChanged();
                break;
            }
        }
    }

    /**
     * An IP that is already listed is ignored, so repeated hello or login messages add nothing.
     * For a new peer, id is incremented to give it a fresh sequential id.
     */
    private synchronized void addUser(String outlineTitle, String cmd) {
        DordetiaLog.d(TAG, "adduser" + outlineTitle);
        if (!findUser(outlineTitle)) {
            id++;
            //获取主叫账号
            String userSipnum = "user";
            String arr[] = cmd.split(",");
            if (arr.length == 2) {
                userSipnum = arr[1];
            }
            OrgElement ctc = new OrgElement(String.valueOf(id),
                    outlineTitle,
                    false,
                    false,
                    "0",
                    0,
                    false,
                    "",
                    userSipnum,
                    "user",
                    0, 0);
            users.add(ctc);

            // The map is keyed by that value, so a second peer carrying the same value replaces
            // the first peer's map entry while the list keeps both.
            mapUsers.put(userSipnum, ctc);
            if (listener != null)
                listener.onUserChanged();

        }
    }


    private boolean findUser(String outlineTitle) {
        for (int i = 0; i < users.size(); i++) {
            OrgElement oe = users.get(i);
            if (oe.getOutlineTitle().equals(outlineTitle)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sorts in place and returns the list the receive thread adds to and removes from, not a copy.
     */
    public synchronized List<OrgElement> getUsers() {
        sortUsers(users);
        return users;
    }

    public void sortUsers(List<OrgElement> data) {
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                OrgElement lOrgElement = (OrgElement) lhs;
                OrgElement rOrgElement = (OrgElement) rhs;
                return compareOrder(lOrgElement, rOrgElement);// 正序排着
            }

            public int compareOrder(OrgElement lee, OrgElement ree) {
                String llee[] = lee.getOutlineTitle().split("\\.");
                int llee_order = Integer.parseInt(llee[llee.length - 1]);

                String lere[] = ree.getOutlineTitle().split("\\.");
                int lere_order = Integer.parseInt(lere[lere.length - 1]);

                DordetiaLog.i("OrgStructureFragment", llee_order + ":compare:" + lere_order);
                return llee_order - lere_order;
            }
        });
    }

    public synchronized Map<String, OrgElement> getMapUsers() {
        sortMapUsers(mapUsers);
        return mapUsers;
    }

    public void sortMapUsers(Map<String, OrgElement> data) {
        Collections.sort(new ArrayList<Map.Entry<String,OrgElement>>(data.entrySet()), new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Map.Entry<String, OrgElement> lOrgElement = (Map.Entry<String, OrgElement>) lhs;
                Map.Entry<String, OrgElement> rOrgElement = (Map.Entry<String, OrgElement>) rhs;
                return compareOrder(lOrgElement, rOrgElement);// 正序排着
            }

            // Uses the same last-dot-segment ordering as sortUsers, applied to each entry's value.
            public int compareOrder(Map.Entry<String, OrgElement> lee, Map.Entry<String, OrgElement> ree) {
                String llee[] = lee.getValue().getOutlineTitle().split("\\.");
                int llee_order = Integer.parseInt(llee[llee.length - 1]);

                String lere[] = ree.getValue().getOutlineTitle().split("\\.");
                int lere_order = Integer.parseInt(lere[lere.length - 1]);

                DordetiaLog.i("OrgStructureFragment", llee_order + ":compare:" + lere_order);
                return llee_order - lere_order;
            }
        });
    }

    /**
     * The flag is cleared first so the thread exits once close() breaks its blocked receive; the
     * logout broadcast must go out before close because it needs the socket.
     */
    public void release() {
        DordetiaLog.d(TAG, "release");
        runing = false;
        sendBroadCast("logout");
        if (socket != null)
            socket.close();
    }

    private OnUserChangedListener listener;

    public void setOnUserChangedListener(OnUserChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Peers that still listen answer the new login with hello and refill both collections through
     * addUser; clearing itself does not call the listener.
     */
    public synchronized void refresh() {
        users.clear();
        mapUsers.clear();
        sendBroadCast("login");
    }


}
