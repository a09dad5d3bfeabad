package com.lornelio.player.smb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lornelio.player.util.Network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 局域网SAMBA设备搜索. A pass probes every host x.x.x.1-254 of the device's /24 for an SMB service
 * (TCP port 445) and reports the hosts that accept to the view on the main thread. The device's
 * own address is among them when it serves SMB itself; the views leave it out.
 */
public class AreaDevicePresent {

    private static final int SMB_PORT = 445;
    private static final int CONNECT_TIMEOUT = 400;
    private static final int THREAD_COUNT = 32;

    private IAreaDeviceView mView;
    private String mLocalIp;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The hosts of the last reported pass, only touched on the main thread.
     */
    private Set<AreaDeviceBean> mLastDevices = new HashSet<>();

    /**
     * Reports the local address at once (its ip is null when the device has none) and starts one
     * pass.
     */
    public AreaDevicePresent(IAreaDeviceView view, Context context) {
        mView = view;
        mLocalIp = Network.getLocalIpAddress();
        mView.upLocalData(new AreaDeviceBean(mLocalIp));
        initOtherDevice();
    }

    /**
     * Starts one search pass in the background and returns at once. Without a local address
     * nothing is probed and nothing is reported.
     */
    public void initOtherDevice() {
        if (mLocalIp == null) {
            return;
        }
        final String prefix = mLocalIp.substring(0, mLocalIp.lastIndexOf(".") + 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExecutorService pool = Executors.newFixedThreadPool(THREAD_COUNT);
                List<Future<Boolean>> results = new ArrayList<>();
                for (int i = 1; i <= 254; i++) {
                    final String host = prefix + i;
                    results.add(pool.submit(new Callable<Boolean>() {
                        @Override
                        public Boolean call() {
                            return isSmbOpen(host);
                        }
                    }));
                }
                pool.shutdown();
                final List<AreaDeviceBean> devices = new ArrayList<>();
                for (int i = 0; i < results.size(); i++) {
                    try {
                        if (results.get(i).get()) {
                            devices.add(new AreaDeviceBean(prefix + (i + 1)));
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Set<AreaDeviceBean> current = new HashSet<>(devices);
                        boolean isChange = !current.equals(mLastDevices);
                        mLastDevices = current;
                        mView.upListData(isChange, devices.size(), devices);
                    }
                });
            }
        }).start();
    }

    /**
     * true when host accepts a TCP connection on port 445 within the timeout.
     */
    private static boolean isSmbOpen(String host) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, SMB_PORT), CONNECT_TIMEOUT);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
