/*
 * Uploads submitted data lists over HTTP from a queue of PostRequest objects held by the base
 * session. submitDatas wraps each non-empty list in a request and, when no send is running or
 * pending, posts sendTask 50 ms later on the inherited handler. sendTask drains the queue from its
 * head: it first merges later unsent requests into the head, then uploads the head through
 * HttpUploader and finishes, retries or drops it. When the callback reports no connection, sending
 * stops and waitingNetwork is set; a later onNetworkChanged with a connection clears the flag and
 * posts a new send.
 */
package com.up.ads.analysis.http.session;

import com.up.ads.analysis.net.state.NetworkChangeListener;
import com.up.ads.analysis.net.state.NetworkMonitor;
import com.up.ads.analysis.net.http.HttpUploader;
import com.up.ads.analysis.util.LogUtil;
import com.up.ads.analysis.sdk.api.SdkConfig;

import java.util.List;

public class HttpSession extends BaseHttpSession<PostRequest> implements NetworkChangeListener {


    /**
     * Changed only under lockRun in addRequest, so ids are given in queue order starting at 1.
     */
    private int requestCounter;

    /**
     * Optional; besides hearing about finished requests it answers isConnected, and without it
     * sendTask never checks the connection.
     */
    RequestCallback callback;

    /**
     * Set when sending stops for lack of a connection; a reconnect restarts sending only while
     * this is true.
     */
    boolean waitingNetwork;

    public HttpSession() {
        super();
        // Registers for connectivity changes so that a stalled queue can restart when the network
        // returns.
        NetworkMonitor.getInstance().addListener(this);
    }

    private void addRequest(PostRequest request) {
        this.lockRun();
        requests.add(request);

        requestCounter++;
        request.requestId = requestCounter;

        boolean flagBusy = sending;
        boolean flagDelay = delayTrying;

        this.unlockRun();
        if (SdkConfig.debugLog) {
            LogUtil.log("addRequest size: " + requests.size());
        }

        // A running send loop takes the new request from the queue by itself, and a pending
        // delayed try will start one, so sendTask is posted only when neither is true.
        if (!flagBusy && !flagDelay) {
            delayTrying = true;
            handler.postDelayed(sendTask, 50);
        }
    }

    private void finishRequest(PostRequest request, boolean isSuccess) {
        if (SdkConfig.debugLog) {
            LogUtil.log("doFinishAfterHttpPost success：" + isSuccess);
        }
        if (isSuccess) {
            request.onSendSuccess();
        }

        // A request is removed when it failed for good, or when isSendable turns false after a
        // success; a successful request that still reports sendable stays queued.
        if (!isSuccess || !request.isSendable()) {
            this.lockRun();
            requests.remove(request);
            this.unlockRun();
        }

        if (callback != null) {
            if (SdkConfig.debugLog) {
                LogUtil.log("doFinishAfterHttpPost call requestComplete");
            }
            // The callback hears about both outcomes, after any removal.
            callback.onRequestComplete(request, isSuccess);
        }
    }

    public void tryAgain(int delay) {
        // delay is in milliseconds; apart from a log line the call does nothing while a send loop
        // runs or a delayed try is already pending.
        this.lockList();
        boolean isSending = sending;
        boolean isDelayedBusy = delayTrying;
        this.unlockList();
        if (!isSending && !isDelayedBusy) {
            delayTrying = true;
            handler.postDelayed(sendTask, delay);
        } else {
            if (SdkConfig.debugLog) {
                LogUtil.log("doTryAgain 当前任务繁忙，busing：" + isSending + "，existDelayTrying " + isDelayedBusy);
            }
        }
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public void submitDatas(List datas) {
        // Null or empty lists are ignored.
        if (datas != null && datas.size() > 0) {
            this.addRequest(new PostRequest(datas));
        }
    }


    private Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            // Cleared first, so that an addRequest or tryAgain from now on can post the next send.
            delayTrying = false;

            // Nothing is sent while disconnected; the queue is kept and waits for
            // onNetworkChanged.
            if (callback != null && !callback.isConnected()) {
                waitingNetwork = true;
                if (SdkConfig.verboseLog) {
                    LogUtil.log("mTryExeHttpSendRequestRun，网络未连接，停止发送，等待网络");
                }
                return;
            }

            waitingNetwork = false;

            boolean hasNext = true;
            while (hasNext) {
                PostRequest request = null;
                String post = null;
                lockRun();
                // Set on every iteration under lockRun, the same lock addRequest takes, so a new
                // request sees that the loop is active.
                sending = true;

                int listSize = requests.size();
                if (SdkConfig.debugLog) {
                    LogUtil.log("mTryExeHttpSendRequestRun list size: " + requests.size());
                }

                if (listSize > 0) {
                    request = requests.get(0);
                    if (SdkConfig.debugLog) {
                        LogUtil.log("mTryExeHttpSendRequestRun request: " + request + "，geTryTimes: " + request.getTryTimes());
                    }
                    // merge the following unsent requests into the first one, up to 50 entries
                    if (request.datas != null) {
                        int sendState = request.getSendState();
                        // Only an unsent head (send state 0) under 50 entries absorbs the others.
                        // The limit is checked before each merge, so it can be passed: a head of
                        // 45 entries followed by an unsent request of 10 ends with 55.
                        if (sendState == 0 && request.datas.size() < 50) {
                            int i = 1;
                            // i is not advanced after a merge, because removing the merged request
                            // shifts the next one into index i; listSize is refreshed for the same
                            // reason.
                            while (i < listSize && request.datas.size() < 50) {
                                PostRequest tempRequest = requests.get(i);
                                if (tempRequest.datas != null) {
                                    sendState = tempRequest.getSendState();
                                    if (sendState == 0) {
                                        request.datas.addAll(tempRequest.datas);
                                        requests.remove(tempRequest);
                                        listSize = requests.size();
                                    } else {
                                        i++;
                                    }
                                } else {
                                    i++;
                                }
                            }
                        }
                    }
                } else {
                    hasNext = false;
                }
                unlockRun();

                if (request != null && request.datas != null) {
                    // A request that was tried before skips the isSendable check and sends its
                    // retry data; a first attempt needs isSendable and sends the raw data.
                    boolean isPostTry = request.getTryTimes() > 0;
                    boolean isSendable = true;
                    if (!isPostTry) {
                        isSendable = request.isSendable();
                    }
                    if (isPostTry || isSendable) {
                        if (isPostTry) {
                            post = request.getRetryData();
                        } else {
                            post = request.getRawData();
                        }

                        if (post != null) {

                            if (SdkConfig.debugLog) {
                                LogUtil.log("[Request-" + request.requestId + "-P" + request.getPriority() + "]" + "第" + (request.getTryTimes() + 1) + "次" + request.getDataCount() + "条发送数据的id列表：" + request.getDataIds());
                            }

                            // The upload runs after the queue lock is released, so new requests
                            // can be added while it is in progress.
                            boolean uploaded = HttpUploader.upload(post);

                            request.onSendAttempt();
                            if (uploaded) {
                                if (SdkConfig.debugLog) {
                                    LogUtil.log("[Request-" + request.requestId + "-P" + request.getPriority() + "]" + "第" + (request.getTryTimes() + 1) + "次发送数据成功");
                                }
                                finishRequest(request, true);
                            } else {
                                if (SdkConfig.debugLog) {
                                    LogUtil.log("[Request-" + request.requestId + "-P" + request.getPriority() + "]" + "第" + (request.getTryTimes() + 1) + "次发送数据失败");
                                }
                                // A retryable, unexpired request stays at the head. While
                                // connected, its try count rises and the next iteration sends it
                                // again at once; when disconnected, the loop stops and a first
                                // attempt is counted as tried, so its retry data is used later.
                                if (request.isRetryable() && !request.isExpired()) {
                                    if (callback != null && !callback.isConnected()) {
                                        if (SdkConfig.debugLog) {
                                            LogUtil.log("[Request-" + request.requestId + "-P" + request.getPriority() + "]" + "第" + (request.getTryTimes() + 1) + "网络未连接，中断发送");
                                        }
                                        if (request.getTryTimes() == 0) {
                                            request.incTryTimes();
                                        }
                                        if (SdkConfig.debugLog) {
                                            LogUtil.log("mTryExeHttpSendRequestRun failed request: " + request + "，geTryTimes: " + request.getTryTimes());
                                        }
                                        waitingNetwork = true;
                                        hasNext = false;
                                    } else {
                                        request.incTryTimes();
                                    }
                                } else {
                                    // Otherwise the request is finished as failed, which removes
                                    // it, and the loop goes on to the next request unless the
                                    // connection is gone.
                                    finishRequest(request, false);
                                    if (callback != null && !callback.isConnected()) {
                                        waitingNetwork = true;
                                        hasNext = false;
                                    } else {
                                        if (SdkConfig.debugLog) {
                                            LogUtil.log("mTryExeHttpSendRequestRun give up current request，try to send other datas. ");
                                        }
                                    }
                                }
                            }
                        } else {
                            // A request with no data to post is dropped without a callback.
                            lockRun();
                            requests.remove(request);
                            unlockRun();
                        }
                    } else {
                        // A first attempt that is no longer sendable is dropped without a
                        // callback.
                        lockRun();
                        requests.remove(request);
                        unlockRun();
                    }
                }
            }

            lockList();
            sending = false;
            if (SdkConfig.debugLog) {
                LogUtil.log("HttpSession mTryExeHttpSendRequestRun 执行完成，剩余任务数：" + requests.size());
            }
            unlockList();
        }
    };

    @Override
    public void onNetworkChanged(boolean connected, boolean isWiFi) {

        if (SdkConfig.debugLog) {
            LogUtil.log("ALYHttpSession onNetWorkChanged, connted: " + connected + ",iswifi: " + isWiFi + ", waitnetwork: " + waitingNetwork);
        }

        // Acts only on a reconnect while a send is waiting; the 100 ms retry goes through
        // tryAgain, which does nothing if a send is already running or pending.
        if (waitingNetwork && connected) {
            waitingNetwork = false;
            tryAgain(100);
        }
    }

    public boolean isBusy() {
        // Busy means two or more queued requests, counted under lockList.
        return getQueueSizeLocked() >= 2;
    }


    public int getQueueSize() {
        // Reads the size without taking a lock; a null list counts as 0.
        return requests == null ? 0 : requests.size();
    }

    public int getQueueSizeLocked() {
        lockList();
        int size = requests == null ? 0 : requests.size();
        unlockList();
        return size;
    }
}
