package com.valretix.platform.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bus between the platforms and their receivers. A platform posts a StatusBean; life codes 10 to
 * 12 (loading, loaded, load failed) go to receiveLoadStatus and 13 to 16 (displayed, show failed,
 * clicked, closed) go to receiveShowStatus of every subscriber, in subscription order.
 */
public class PlatformStatusListener {

    public static final int LOAD_START = 10;
    public static final int LOAD_SUCCESS = 11;
    public static final int LOAD_FAILED = 12;
    public static final int SHOW_SUCCESS = 13;
    public static final int SHOW_FAILED = 14;
    public static final int CLICKED = 15;
    public static final int CLOSED = 16;

    private static PlatformStatusListener instance;

    private List<IReceiver> receivers = new CopyOnWriteArrayList<>();

    private PlatformStatusListener() {
    }

    public static PlatformStatusListener get() {
        if (instance == null) {
            synchronized (PlatformStatusListener.class) {
                if (instance == null) {
                    instance = new PlatformStatusListener();
                }
            }
        }
        return instance;
    }

    public void subscribe(IReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void notifyStatus(StatusBean statusBean) {
        int lifeCode = statusBean.getLifeCode();
        for (IReceiver receiver : receivers) {
            if (lifeCode >= LOAD_START && lifeCode <= LOAD_FAILED) {
                receiver.receiveLoadStatus(statusBean);
            } else if (lifeCode >= SHOW_SUCCESS && lifeCode <= CLOSED) {
                receiver.receiveShowStatus(statusBean);
            }
        }
    }

    public interface IReceiver {
        void receiveLoadStatus(StatusBean statusBean);

        void receiveShowStatus(StatusBean statusBean);
    }

    public static class StatusBean {
        private String platformId;
        private String ourBlockId;
        private int lifeCode;
        private String msg;

        public StatusBean(String platformId, String ourBlockId, int lifeCode, String msg) {
            this.platformId = platformId;
            this.ourBlockId = ourBlockId;
            this.lifeCode = lifeCode;
            this.msg = msg;
        }

        public String getPlatformId() {
            return platformId;
        }

        public String getOurBlockId() {
            return ourBlockId;
        }

        public int getLifeCode() {
            return lifeCode;
        }

        public String getMsg() {
            return msg;
        }
    }
}
