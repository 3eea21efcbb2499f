/*
 * Shows the device model and its first non-loopback IPv4 address, or a no-network message when
 * none is found.
 */
package com.brivetor.media.mvp.view.projection;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.brivetor.media.R;
import com.brivetor.media.base.BaseActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 投屏：显示本机名称和局域网地址
 */
public class ProjectionActivity extends BaseActivity {

    @BindView(R.id.tv_device)
    TextView tvDevice;
    @BindView(R.id.tv_ip)
    TextView tvIp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projection);
        tvDevice.setText(getString(R.string.projection_device, Build.MODEL));
        String ip = getIpAddress();
        tvIp.setText(ip == null ? getString(R.string.projection_no_network) : getString(R.string.projection_ip, ip));
    }

    private String getIpAddress() {
        try {
            // Takes the first match in interface enumeration order, so with several networks up,
            // the address shown depends on that order. An IPv6-only device, or a SocketException
            // while listing interfaces, gives null and the no-network text.
            for(NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for(InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if(address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return null;
    }
}
